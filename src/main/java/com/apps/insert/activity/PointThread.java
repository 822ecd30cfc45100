/*
 * Builds the dot strip on a background thread for max dots, with the current index taken modulo
 * max, and sends the bitmap to the handler it was given.
 */
package com.apps.insert.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * 广告点消息处理线程
 * 
 *
 */
class PointThread extends Thread
{
	final InsertActivity activity;

	private final int max;
	private final int current;
	private final Context context;
	private final Handler handler;

	PointThread(InsertActivity insert, int max, int current, Context context, Handler handler)
	{
		super();
		this.activity = insert;
		this.max = max;
		this.current = current;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		// For example, max 5 and gallery position 7 highlight dot 2.
		Bitmap bitmap = activity.buildPointStrip(max, current % max, context,"point_normal.png","point_selected.png",14);
		Message msg = new Message();
		msg.obj = bitmap;
		handler.sendMessage(msg);
	}
}
