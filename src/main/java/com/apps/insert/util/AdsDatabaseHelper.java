/*
 * A process-wide SQLite helper over insert_ads.db with three tables. ads is replaced wholesale by
 * saveAds and read back as an AdPool. stats gets one row per show or click with a growing sid;
 * getStats reads it oldest first and deleteStats removes rows up to a sid after upload. downloads
 * keeps one row per ad id, from recordDownload through finishDownload to recordInstall. Its
 * finished and installed flags decide what getUnfinishedDownloads and getDownloadInfo return.
 */
package com.apps.insert.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's database: the downloaded ads, the show and click stats waiting for upload, and the
 * downloads of the ads' apps until their install.
 */
public class AdsDatabaseHelper extends SQLiteOpenHelper {
	private static AdsDatabaseHelper instance;

	private AdsDatabaseHelper(Context context) {
		super(context, "insert_ads.db", null, 1);
	}

	/**
	 * synchronized so that the worker thread and the main thread cannot create two helpers. Only
	 * the application context is kept, never the caller's.
	 */
	public static synchronized AdsDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AdsDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key, so a second ad with the same id is not stored.
		// SQLiteDatabase.insert reports that by returning -1, and the loop goes on.
		db.execSQL("CREATE TABLE ads (id TEXT PRIMARY KEY, image TEXT, url TEXT, package TEXT)");
		// AUTOINCREMENT never reuses a sid, so "sid <= last" cannot reach a row added after the
		// upload was read.
		db.execSQL("CREATE TABLE stats (sid INTEGER PRIMARY KEY AUTOINCREMENT, ad_id TEXT, type TEXT, action TEXT, time INTEGER)");
		// Both flags start at 0: a new download is unfinished and its app not installed.
		db.execSQL("CREATE TABLE downloads (ad_id TEXT PRIMARY KEY, type TEXT, package TEXT, url TEXT,"
				+ " finished INTEGER DEFAULT 0, installed INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public AdPool getAds() {
		Cursor c = getReadableDatabase().rawQuery("SELECT id, image, url, package FROM ads", null);
		// The array is sized from the row count, so an empty table gives an empty pool, not null.
		AdInfo[] ads = new AdInfo[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			ads[i] = new AdInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3));
		}
		c.close();
		return new AdPool(ads);
	}

	/** Replaces the stored ads with these. */
	public void saveAds(AdInfo[] ads) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts commit together, so a failure midway leaves the old ads in
		// place.
		db.beginTransaction();
		try {
			db.delete("ads", null, null);
			for (AdInfo ad : ads) {
				ContentValues values = new ContentValues();
				values.put("id", ad.id);
				values.put("image", ad.image);
				values.put("url", ad.url);
				values.put("package", ad.packageName);
				db.insert("ads", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Records that the ad was shown. */
	public void insertStat(AdInfo ad, String type) {
		addStat(ad.id, type, "show");
	}

	public void recordClick(String id, String type) {
		addStat(id, type, "click");
	}

	private void addStat(String id, String type, String action) {
		ContentValues values = new ContentValues();
		values.put("ad_id", id);
		values.put("type", type);
		values.put("action", action);
		values.put("time", System.currentTimeMillis());
		getWritableDatabase().insert("stats", null, values);
	}

	/** The stored stats, oldest first, each with its sid for deleteStats. */
	public JSONArray getStats() throws JSONException {
		JSONArray stats = new JSONArray();
		// Each row becomes a JSON object keyed sid, id, type, action and time; sendStats uploads
		// exactly this form.
		Cursor c = getReadableDatabase().rawQuery("SELECT sid, ad_id, type, action, time FROM stats ORDER BY sid", null);
		while (c.moveToNext()) {
			stats.put(new JSONObject().put("sid", c.getLong(0)).put("id", c.getString(1))
					.put("type", c.getString(2)).put("action", c.getString(3)).put("time", c.getLong(4)));
		}
		c.close();
		return stats;
	}

	/** Deletes the stats up to and including lastSid, once they are uploaded. */
	public void deleteStats(long lastSid) {
		// For example, with rows 1, 2 and 3 and a lastSid of 2, only row 3 is left.
		getWritableDatabase().delete("stats", "sid <= ?", new String[] {String.valueOf(lastSid)});
	}

	/** Records a download that starts, or starts again. */
	public void recordDownload(String id, String type, String packageName, String url) {
		ContentValues values = new ContentValues();
		values.put("ad_id", id);
		values.put("type", type);
		values.put("package", packageName);
		values.put("url", url);
		// CONFLICT_REPLACE on the ad_id key drops the old row and inserts a new one. A restarted
		// download therefore gets finished and installed back at 0.
		getWritableDatabase().insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void finishDownload(String id) {
		ContentValues values = new ContentValues();
		values.put("finished", 1);
		getWritableDatabase().update("downloads", values, "ad_id = ?", new String[] {id});
	}

	/** Each unfinished download as {id, type, package, url}. */
	public List<String[]> getUnfinishedDownloads() {
		List<String[]> downloads = new ArrayList<String[]>();
		Cursor c = getReadableDatabase().rawQuery("SELECT ad_id, type, package, url FROM downloads WHERE finished = 0", null);
		while (c.moveToNext()) {
			downloads.add(new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
		}
		c.close();
		return downloads;
	}

	/** {id, type} of the download that waits for this package's install, or {"", ""}. */
	public String[] getDownloadInfo(String packageName) {
		String[] info = {"", ""};
		Cursor c = getReadableDatabase().rawQuery("SELECT ad_id, type FROM downloads WHERE package = ? AND installed = 0",
				new String[] {packageName});
		// When several waiting downloads share a package, only the first row found is given.
		if (c.moveToFirst()) {
			info = new String[] {c.getString(0), c.getString(1)};
		}
		c.close();
		return info;
	}

	public void recordInstall(String id, String packageName) {
		ContentValues values = new ContentValues();
		values.put("installed", 1);
		// Matches id and package together, so another ad's row for the same package stays waiting.
		getWritableDatabase().update("downloads", values, "ad_id = ? AND package = ?", new String[] {id, packageName});
	}
}
