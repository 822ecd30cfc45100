/*
 * Runs the SDK's server calls as tasks on one single-thread executor: config, ad download, version
 * check, stats upload and install report. Because there is one thread, the calls never overlap and
 * run in the order they were queued. Each call goes through request, which builds the URL from
 * SdkConfig.serverUrl, the path and the app's id and secret, and gives parsed JSON or null.
 * Results are written to SdkConfig's preferences and the AdsDatabaseHelper singleton. The stored
 * version and download time decide, through checkVersion and isDataFresh, whether the ads are
 * fetched again. scheduleAlarm stays outside the queue and only wakes LibraryService.
 */
package com.apps.insert.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.apps.insert.SdkConfig;
import com.apps.insert.cache.ImageCache;
import com.apps.insert.util.AdInfo;
import com.apps.insert.util.AdsDatabaseHelper;
import com.appsinsert.LibraryService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the ad server at SdkConfig.serverUrl, one request after another on a worker thread.
 * Each request carries the app's id and secret; the answers are JSON.
 */
public class AdManager {
	/**
	 * Preference keys for the server's ad version and the time of the last download; downloadAds
	 * writes both in one commit.
	 */
	static final String adVersionKey = "AD_DATA_VERSION";
	static final String adTimeKey = "AD_DATA_TIME";
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;
	/** Milliseconds between two starts of LibraryService by the alarm. */
	static final long ALARM_STEP = AlarmManager.INTERVAL_HALF_HOUR;

	/**
	 * With one thread, a checkVersion queued after sendDataType sees the version that the download
	 * stored.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	/** Stores the switch, the frequency and the show step that the server gives. */
	public static void fetchConfig() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject config = request("config", "", null);
				if (config != null) {
					// optBoolean and optInt give false and 0 for missing fields. A partial answer
					// therefore turns the switch off and sets the frequency to 0 rather than
					// keeping the old values.
					SdkConfig.getPreferences().edit()
							.putBoolean(SdkConfig.isOpenKey, config.optBoolean("is_open"))
							.putInt(SdkConfig.adFrequencyKey, config.optInt("frequency"))
							.putInt(SdkConfig.insertShowStepKey, config.optInt("show_step")).commit();
				}
			}
		});
	}

	/** True when the ads were downloaded less than a day ago. */
	public static boolean isDataFresh() {
		// With no stored time the default 0 makes the difference huge, so the data counts as
		// stale. For example, a download 23 hours ago is fresh and one 25 hours ago is not.
		return System.currentTimeMillis() - SdkConfig.getPreferences().getLong(adTimeKey, 0) < DAY;
	}

	/** Downloads the ads of this type into the database and keeps the type for checkVersion. */
	public static void sendDataType(final String type) {
		// Kept in memory and in preferences, so checkVersion can fall back on the stored type when
		// cachedAdType is empty.
		SdkConfig.cachedAdType = type;
		SdkConfig.getPreferences().edit().putString(SdkConfig.adTypeKey, type).commit();
		worker.execute(new Runnable() {
			@Override
			public void run() {
				downloadAds(type);
			}
		});
	}

	/**
	 * Runs only on the worker thread; checkVersion calls it directly inside its own task rather
	 * than queueing another.
	 */
	private static void downloadAds(String type) {
		JSONObject answer = request("ads", "&type=" + encode(type), null);
		if (answer == null) {
			return;
		}
		JSONArray list = answer.optJSONArray("ads");
		AdInfo[] ads = new AdInfo[list.length()];
		for (int i = 0; i < ads.length; i++) {
			JSONObject ad = list.optJSONObject(i);
			ads[i] = new AdInfo(ad.optString("id"), ad.optString("image"), ad.optString("app"), ad.optString("package"));
		}
		// saveAds replaces every stored ad in one transaction, and only after that are the version
		// and time written. A failed request returns above, keeping the old ads, version and time.
		AdsDatabaseHelper.getInstance(SdkConfig.context).saveAds(ads);
		SdkConfig.getPreferences().edit().putString(adVersionKey, answer.optString("version"))
				.putLong(adTimeKey, System.currentTimeMillis()).commit();
	}

	/** Uploads the stored show and click stats, and deletes them once the server takes them. */
	public static void sendStats() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					AdsDatabaseHelper helper = AdsDatabaseHelper.getInstance(SdkConfig.context);
					JSONArray stats = helper.getStats();
					// A refused or failed upload gives null, so the stats stay stored for the next
					// call.
					if (stats.length() > 0 && request("stats", "", stats.toString()) != null) {
						// getStats orders by sid, so the last element has the highest uploaded
						// sid. Stats added while the upload ran have higher sids and survive the
						// delete.
						helper.deleteStats(stats.getJSONObject(stats.length() - 1).getLong("sid"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Downloads the ads again when the server's version of them is not the stored one. */
	public static void checkVersion() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Uses the in-memory type first, then the stored one, then "ad".
				String type = SdkConfig.cachedAdType.length() > 0 ? SdkConfig.cachedAdType
						: SdkConfig.getPreferences().getString(SdkConfig.adTypeKey, "ad");
				JSONObject answer = request("version", "&type=" + encode(type), null);
				// An empty stored version differs from any non-empty server version, so the first
				// check after install downloads.
				if (answer != null && !answer.optString("version").equals(SdkConfig.getPreferences().getString(adVersionKey, ""))) {
					downloadAds(type);
				}
			}
		});
	}

	/** Tells the server that the app of the ad is installed. */
	public static void reportActive(final String id, final String type) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				request("active", "&id=" + encode(id) + "&type=" + encode(type), null);
			}
		});
	}

	/** Sets a repeating alarm that starts LibraryService with is_continue every half hour. */
	public static void scheduleAlarm(Context context) {
		Intent intent = new Intent(context, LibraryService.class);
		intent.putExtra("is_continue", true);
		// Request code 0 with FLAG_UPDATE_CURRENT makes each call replace the intent of the same
		// PendingIntent rather than add another. The platform asks for an explicit mutability flag
		// on such intents.
		PendingIntent pending = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first start comes one step from now, then one every step; RTC_WAKEUP wakes the
		// device for it.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_STEP, ALARM_STEP, pending);
	}

	/**
	 * null becomes an empty parameter rather than the text "null", and an encoding failure also
	 * gives an empty one.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Sends a request, with body as JSON when given; the answer, or null when refused or failed. */
	static JSONObject request(String path, String query, String body) {
		HttpURLConnection conn = null;
		try {
			// query must begin with "&" because it is appended right after the credentials.
			URL url = new URL(SdkConfig.serverUrl + "/" + path + "?app_id=" + encode(SdkConfig.appId)
					+ "&app_secret=" + encode(SdkConfig.appSecret) + query);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Setting doOutput makes HttpURLConnection send a POST; without a body the request
			// stays a GET.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status but 200 counts as refused, the same as a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new JSONObject(new String(ImageCache.readStream(conn.getInputStream()), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
