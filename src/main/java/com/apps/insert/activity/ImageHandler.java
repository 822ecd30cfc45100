/*
 * Receives the Bitmap that PointThread builds and sets it on one ImageView. It is made with no
 * looper argument, so the view is updated on the thread that created the handler.
 */
package com.apps.insert.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * 消息序号处理类
 * 
 *
 */
class ImageHandler extends Handler
{
	final InsertActivity activity;

	private final ImageView imageView;

	ImageHandler(InsertActivity insert, ImageView imageView)
	{
		super();
		this.activity = insert;
		this.imageView = imageView;
	}

	@Override
	public void handleMessage(Message msg)
	{
		imageView.setImageBitmap((Bitmap) msg.obj);
	}
}
