/*
 * The two calls an app makes of the SDK: initSDK with its id and key, then showInsert.
 */
package com.appsinsert;

import android.content.Context;

/**
 * What an app calls of the SDK: init once with its credentials, then ask for an insert.
 */
public interface LibraryInterface {
	void initSDK(Context context, String appId, String appKey);

	void showInsert(Context context);
}
