/*
 * Show listener for the ad dialog. It only checks whether the activity's adSet is null or empty
 * and returns in every case, so showing triggers nothing further.
 */
package com.apps.insert.activity;

import android.content.DialogInterface;

/**
 * 广告窗口显示事件处理器
 * 
 * 
 */
class ShowListener implements DialogInterface.OnShowListener
{
	final InsertActivity activity;

	/**
	 * 构造事件处理器
	 * 
	 * @param insert
	 *            对应的广告组件
	 */
	ShowListener(InsertActivity insert)
	{
		super();
		this.activity = insert;
	}

	/**
	 * 显示事件处理，仅检查广告数据，不做其他操作
	 */
	@Override
	public void onShow(DialogInterface dialog)
	{
		if (activity.adSet == null)
		{
			return;
		}
		if (activity.adSet.ads == null || activity.adSet.ads.length < 1)
		{
			return;
		}
	}
	
}
