package com.apps.insert.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.apps.insert.SdkConfig;
import com.apps.insert.util.AdPool;
import com.apps.insert.util.Util;

/**
 * 广告适配器
 *
 */
public class InsertAdapter extends BaseAdapter
{
	// 广告指示点数
	public static int pointCount = 5;

	// 广告池
	private AdPool ads;

	/**
	 * 构造函数 根据传入的广告池初始化广告池
	 * 
	 * @param ads
	 */
	public InsertAdapter(AdPool ads)
	{
		super();
		this.ads = ads;
	}

	/**
	 * 返回极大值，使gallery可以循环滚动
	 */
	@Override
	public int getCount()
	{
		return Integer.MAX_VALUE;
	}

	/**
	 * 获取第position个广告对象
	 */
	@Override
	public Object getItem(int position)
	{
		// Positions map to ads by position % length, so ads.ads must be non-empty. With 5 ads,
		// position 12 gives ad 2.
		return ads.ads[position % ads.ads.length];
	}

	/**
	 * 获取第position个广告对象的ID
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * 获取第position个广告对应的视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = new ImageView(SdkConfig.context);
			convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
			((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
			Util.initView(SdkConfig.context, convertView, Util.viewStyle);
		}
		// The image is loaded on every call, also for reused views, so a recycled view shows the
		// ad for its new position.
		// 加载第position个广告的图片
		new Util().loadImage(ads.ads[position % ads.ads.length].image, convertView);
		return convertView;
	}
}
