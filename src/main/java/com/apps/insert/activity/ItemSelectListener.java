/*
 * On every gallery selection it redraws the dot indicator. For positions below five, it records a
 * view stat for the ad shown there, up to five per listener.
 */
package com.apps.insert.activity;

import android.view.View;
import android.widget.AdapterView;

import com.apps.insert.SdkConfig;
import com.apps.insert.util.AdsDatabaseHelper;

/**
 * 广告选择事件监听器
 * 
 * 
 */
class ItemSelectListener implements AdapterView.OnItemSelectedListener
{
	final InsertActivity activity;

	/**
	 * Counts the stats this listener has recorded; together with the position check it caps
	 * recording at five per dialog.
	 */
	int statCount = 0;

	ItemSelectListener(InsertActivity insert)
	{
		super();
		this.activity = insert;
	}

	/**
	 * 选择事件
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		activity.loadIndicator(InsertAdapter.pointCount, position, SdkConfig.context, activity.indicator);
		int realIndex = position % InsertAdapter.pointCount;
		if (position < InsertAdapter.pointCount)
		{
			if (statCount < InsertAdapter.pointCount)
			{
				AdsDatabaseHelper helper = AdsDatabaseHelper.getInstance(SdkConfig.context);
				try
				{
					helper.insertStat(activity.adSet.ads[realIndex],String.valueOf(5));
					statCount++;
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					return;
				}
				return;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent)
	{

	}

}
