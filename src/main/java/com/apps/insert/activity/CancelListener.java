/*
 * Cancel listener for the ad dialog: a cancel is handed to InsertActivity.closeAD, which dismisses
 * the dialog and clears the shown flag.
 */
package com.apps.insert.activity;

import android.content.DialogInterface;

/**
 * 广告窗口关闭事件处理器
 * 
 * 
 */
class CancelListener implements DialogInterface.OnCancelListener
{
	final InsertActivity activity;

	/**
	 * 构造事件处理器
	 * 
	 * @param insert
	 *            对应的广告组件
	 */
	CancelListener(InsertActivity insert)
	{
		super();
		this.activity = insert;
	}

	/**
	 * 关闭事件处理
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.closeAD();//关闭广告
	}
}
