package com.apps.insert.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.apps.insert.SdkConfig;
import com.apps.insert.util.AdsDatabaseHelper;
import com.apps.insert.util.LibraryServiceLauncher;

/**
 * 广告点击事件处理类
 * 
 * 
 */
class ItemClickListener implements AdapterView.OnItemClickListener
{
	final InsertActivity activity;

	/**
	 * 构造广告点击事件提类型
	 * 
	 * @param insert
	 *            对应的广告组件
	 */
	ItemClickListener(InsertActivity insert)
	{
		super();
		this.activity = insert;
	}

	/**
	 * 广告点击事件处理方法
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id)
	{
		// Gallery positions grow without bound. Taking them mod the number of ads maps them to the
		// ad shown there, as InsertAdapter does. The same value 5 is passed to both calls below.
		int realIndex = index % activity.adSet.ads.length;
		AdsDatabaseHelper helper = AdsDatabaseHelper.getInstance(SdkConfig.context);
		helper.recordClick(activity.adSet.ads[realIndex].id,String.valueOf(5));
		LibraryServiceLauncher.startLibraryService(activity.adSet.ads[realIndex],5);
		Toast.makeText(SdkConfig.context, "正在为您下载，请稍后", Toast.LENGTH_SHORT).show();
	}
}
