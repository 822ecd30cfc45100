/*
 * Puts the ad's id, package and download url, plus the type as text, into an intent and starts
 * LibraryService with it from SdkConfig.context. onStartCommand reads these extras back by the
 * same keys.
 */
package com.apps.insert.util;

import android.content.Intent;

import com.apps.insert.SdkConfig;
import com.appsinsert.LibraryService;

/**
 * Starts LibraryService on an ad, which downloads the ad's app.
 */
public class LibraryServiceLauncher {
	public static void startLibraryService(AdInfo ad, int type) {
		Intent intent = new Intent(SdkConfig.context, LibraryService.class);
		intent.putExtra("id", ad.id);
		intent.putExtra("type", String.valueOf(type));
		intent.putExtra("package", ad.packageName);
		intent.putExtra("url", ad.url);
		SdkConfig.context.startService(intent);
	}
}
