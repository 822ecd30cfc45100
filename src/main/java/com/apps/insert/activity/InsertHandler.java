/*
 * Handles two messages on the handler's looper thread. Message 1 loads ads and shows the dialog if
 * INSERT_SHOW is clear. Message 2 fakes one leftward drag on the gallery so it steps to the next
 * item.
 */
package com.apps.insert.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.apps.insert.SdkConfig;

/**
 * 显示消息处理器
 * 
 */
class InsertHandler extends Handler
{
	final InsertActivity activity;

	/**
	 * 构造处理器
	 * 
	 * @param insert
	 *            对应的广告组件
	 */
	InsertHandler(InsertActivity insert)

	{
		super();
		this.activity = insert;
	}

	/**
	 * 异步显示消息处理
	 */
	@Override
	@SuppressLint("Recycle")
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:// 调用显示广告视图
				SharedPreferences sp=SdkConfig.getPreferences();
				boolean showing=sp.getBoolean("INSERT_SHOW", false);
				if(!showing)//之前未显示广告的情况下执行操作
				{
					if (activity.loadAds())//获取广告数据
					{
						activity.showAd();//显示广告视图
					}
				}
				break;
			case 2: //模拟手指快速滑动广告控件
			{
				MotionEvent me1 = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
						89.333336F, 265.33334F, 0);
				MotionEvent me2 = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
						300.0F, 238.00003F, 0);
				// Passing me2 first makes e1.x 300 and e2.x about 89, so isSwipeRight is false and
				// the gallery moves right by one; the velocities are not read.
				activity.gallery.onFling(me2, me1, -800.0F, 0.0F);
				break;
			}
			default:
				break;
		}
	}
}
