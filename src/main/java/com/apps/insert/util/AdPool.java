/*
 * Wraps an array of AdInfo. selectAds builds a new pool without ads whose package is installed,
 * while shuffle and truncate change this pool's array.
 */
package com.apps.insert.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 广告池
 */
public class AdPool {
	public AdInfo[] ads;

	public AdPool(AdInfo[] ads) {
		this.ads = ads;
	}

	/**
	 * At most max ads, in order, leaving out those whose app is installed already.
	 */
	public AdPool selectAds(int max, Context context) {
		PackageManager pm = context.getPackageManager();
		List<AdInfo> selected = new ArrayList<AdInfo>();
		for (AdInfo ad : ads) {
			// The check comes before the next ad is looked at, so with max 0 nothing is selected.
			if (selected.size() >= max) {
				break;
			}
			try {
				// If the package is found its app is installed and the ad is skipped; only
				// NameNotFoundException adds the ad.
				pm.getPackageInfo(ad.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				selected.add(ad);
			}
		}
		return new AdPool(selected.toArray(new AdInfo[0]));
	}

	/** 打乱排序 */
	public void shuffle() {
		// Arrays.asList is backed by the array itself, so shuffling the list reorders ads in
		// place.
		Collections.shuffle(Arrays.asList(ads));
	}

	/** 保留前max个广告 */
	public void truncate(int max) {
		if (ads.length > max) {
			ads = Arrays.copyOf(ads, max);
		}
	}
}
