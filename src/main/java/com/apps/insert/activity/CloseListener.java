/*
 * Click listener for the ad's close button: a click calls InsertActivity.closeAD, which dismisses
 * the dialog and clears the shown flag.
 */
package com.apps.insert.activity;

import android.view.View;

/**
 * 广告关闭按钮事件处理器
 * 
 * 
 */
class CloseListener implements View.OnClickListener
{
	final InsertActivity activity;

	/**
	 * 按钮事件处理类构造器
	 * 
	 * @param insert
	 *            广告组件
	 */
	CloseListener(InsertActivity insert)
	{
		super();
		this.activity = insert;
	}

	/**
	 * 关闭按钮点击事件
	 */
	@Override
	public void onClick(View v)
	{
		activity.closeAD();//关闭广告
	}
}
