/*
 * Helpers used by the insert views and scheduling: sizing a gallery item to a share of the screen,
 * decoding asset images, and checking whether the server's switch and frequency allow an insert.
 * It also opens an installed app and loads an ad image into a view through SdkConfig's image
 * manager and task queue. loadImage is the only instance method and the only one that uses another
 * thread. It decodes and saves the image on the queue, then posts the bitmap back to the main
 * looper.
 */
package com.apps.insert.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.apps.insert.SdkConfig;
import com.apps.insert.cache.CacheEntry;
import com.apps.insert.cache.ImageLoader;
import com.apps.insert.cache.NamedTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 工具类
 */
public class Util {
	/** The share of the screen's shorter side that an ad image takes, in percent. */
	public static int viewStyle = 45;

	/**
	 * Sizes an ad image to a square of style percent of the screen's shorter side: narrower than
	 * the gallery, so that its neighbours are laid out beside it and a fling can move to them.
	 */
	public static void initView(Context context, View view, int style) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example, a 1080×1920 screen with style 45 gives 1080 * 45 / 100 = 486 pixels.
		// Multiplying before dividing keeps the integer result exact to the pixel.
		int side = Math.min(metrics.widthPixels, metrics.heightPixels) * style / 100;
		view.setLayoutParams(new Gallery.LayoutParams(side, side));
	}

	/** Decodes an image of the assets, or gives null. */
	public static Bitmap loadBitmap(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Drawable loadDrawable(Context context, String name) {
		return new BitmapDrawable(context.getResources(), loadBitmap(context, name));
	}

	/**
	 * True when the server's switch is on and the frequency (minutes) has passed since the last
	 * insert was shown.
	 */
	public static boolean canShowAd(Context context) {
		SharedPreferences sp = SdkConfig.getPreferences();
		// A missing INSERT_SHOW_TIME reads as 0, so the time since it is huge and the frequency
		// never blocks the first insert.
		long since = System.currentTimeMillis() - sp.getLong("INSERT_SHOW_TIME", 0);
		// The switch defaults to off, so nothing shows before fetchConfig stores it. With a
		// frequency of 10, 10 * 60000 = 600,000 ms must pass since the last show.
		return sp.getBoolean(SdkConfig.isOpenKey, false) && since >= sp.getInt(SdkConfig.adFrequencyKey, 0) * 60000L;
	}

	/** Starts the launch activity of the installed app. */
	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package without a launch activity gives null, and then nothing starts.
		if (intent != null) {
			// Needed when context is not an activity, which cannot start an activity outside a
			// task otherwise.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Sets the image at url on the view: from memory at once, else from disk or the server on the
	 * task queue. A downloaded image is saved under the cache path as its name + "_img", where
	 * ImageCache.loadFromDisk looks for it.
	 */
	public void loadImage(final String url, final View view) {
		final CacheEntry entry = new CacheEntry(url, System.currentTimeMillis());
		// The tag records which url this view now waits for; the posted runnable compares against
		// it.
		view.setTag(url);
		final ImageLoader loader = SdkConfig.imageManager;
		Bitmap bitmap = loader.getBitmap(entry);
		if (bitmap != null) {
			((ImageView) view).setImageBitmap(bitmap);
			return;
		}
		SdkConfig.taskQueue.submit(new NamedTask(url) {
			@Override
			public void execute() {
				final Bitmap loaded = loader.loadBitmap(entry);
				if (loaded == null) {
					return;
				}
				// The name is what follows the last slash, so ".../img/101.png" is saved as
				// "101.png_img".
				File file = new File(loader.getCachePath(), url.substring(url.lastIndexOf("/") + 1) + "_img");
				// An image already on disk is not written again.
				if (!file.exists()) {
					try {
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						loaded.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Views may only be changed on the main thread, so the bitmap is handed there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A reused view may show another ad by now.
						if (url.equals(view.getTag())) {
							((ImageView) view).setImageBitmap(loaded);
						}
					}
				});
			}
		}, 0);
	}
}
