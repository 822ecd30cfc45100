package com.apps.insert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.apps.insert.activity.AdGallery;
import com.apps.insert.task.InsertScheduler;
import com.apps.insert.util.AdInfo;
import com.apps.insert.util.AdPool;
import com.apps.insert.util.AdsDatabaseHelper;

import org.json.JSONArray;
import org.junit.Test;

public class AdStoreTest extends SdkTestCase {
	private static AdInfo ad(String id, String packageName) {
		return new AdInfo(id, "http://127.0.0.1:1/img/" + id + ".png", "http://127.0.0.1:1/app.apk", packageName);
	}

	private static String ids(AdPool pool) {
		StringBuilder ids = new StringBuilder();
		for (AdInfo ad : pool.ads) {
			ids.append(ad.id);
		}
		return ids.toString();
	}

	@Test
	public void selectAdsLeavesOutInstalledAppsAndKeepsAtMostItsCount() {
		// com.example.b counts as installed, so selectAds must skip ad 2.
		install("com.example.b");
		AdPool pool = new AdPool(new AdInfo[] {ad("1", "com.example.a"), ad("2", "com.example.b"), ad("3", "com.example.c"), ad("4", "com.example.d")});
		// With max 2 the scan stops once 1 and 3 are taken; with 10 it keeps all three that are
		// not installed.
		assertEquals("13", ids(pool.selectAds(2, app)));
		AdPool selected = pool.selectAds(10, app);
		assertEquals("134", ids(selected));
		// Truncating to more than the length keeps all 3; truncating to 2 drops the last one.
		selected.truncate(5);
		assertEquals(3, selected.ads.length);
		selected.truncate(2);
		assertEquals(2, selected.ads.length);
	}

	@Test
	public void showsAndClicksAreStoredForUploadUntilDeleted() throws Exception {
		AdsDatabaseHelper helper = AdsDatabaseHelper.getInstance(app);
		helper.insertStat(ad("101", "com.example.a"), "5");
		helper.recordClick("102", "5");
		JSONArray stats = helper.getStats();
		assertEquals(2, stats.length());
		assertEquals("101 5 show", stats.getJSONObject(0).getString("id") + " " + stats.getJSONObject(0).getString("type") + " " + stats.getJSONObject(0).getString("action"));
		assertEquals("102 click", stats.getJSONObject(1).getString("id") + " " + stats.getJSONObject(1).getString("action"));
		// Deleting up to the first sid must leave only the click of 102.
		helper.deleteStats(stats.getJSONObject(0).getLong("sid"));
		assertEquals("102", helper.getStats().getJSONObject(0).getString("id"));
	}

	@Test
	public void downloadInfoFindsADownloadUntilItsAppIsInstalled() {
		AdsDatabaseHelper helper = AdsDatabaseHelper.getInstance(app);
		helper.recordDownload("101", "5", "com.example.a", "http://127.0.0.1:1/app.apk");
		assertArrayEquals(new String[] {"", ""}, helper.getDownloadInfo("com.example.unknown"));
		assertArrayEquals(new String[] {"101", "5"}, helper.getDownloadInfo("com.example.a"));
		// Once marked installed, the row no longer answers getDownloadInfo.
		helper.recordInstall("101", "com.example.a");
		assertArrayEquals(new String[] {"", ""}, helper.getDownloadInfo("com.example.a"));
	}

	@Test
	public void aClickOnAGalleryOfFewerThanFiveAdsRecordsTheAdShown() throws Exception {
		AdsDatabaseHelper helper = AdsDatabaseHelper.getInstance(app);
		helper.saveAds(new AdInfo[] {ad("101", "com.example.a"), ad("102", "com.example.b"), ad("103", "com.example.c")});
		// The server switch is turned on so that the insert can show.
		SdkConfig.getPreferences().edit().putBoolean(SdkConfig.isOpenKey, true).commit();
		InsertScheduler.tryShowInsert(app);
		idle(0);
		AdGallery gallery = shownGallery();
		// Only three ads are stored, yet position 4 exists, so the gallery has more positions than
		// ads. The assert checks that the click records the ad the gallery gives for that
		// position.
		gallery.performItemClick(null, 4, 4);
		JSONArray stats = helper.getStats();
		assertEquals(((AdInfo) gallery.getItemAtPosition(4)).id, stats.getJSONObject(stats.length() - 1).getString("id"));
	}
}
