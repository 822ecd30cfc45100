/*
 * Checks AdManager against the server that SdkTestCase provides. A refused app id stores neither
 * config nor ads. initSDK downloads only when the stored time is over a day old, checkVersion only
 * when the version changed, and stats stay stored until the server accepts them. Each test makes
 * its call, then calls drain before asserting on preferences, the database or server.stats.
 */
package com.apps.insert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.apps.insert.task.AdManager;
import com.apps.insert.util.AdInfo;
import com.apps.insert.util.AdsDatabaseHelper;

import org.junit.Test;

public class AdManagerTest extends SdkTestCase {
	private int storedAds() {
		return AdsDatabaseHelper.getInstance(app).getAds().ads.length;
	}

	@Test
	public void anAppIdThatTheServerRefusesStoresNothing() throws Exception {
		new LibraryProvider().initSDK(app, "unknown-app", "demo-secret");
		drain();
		assertFalse(SdkConfig.getPreferences().contains(SdkConfig.isOpenKey));
		assertEquals(0, storedAds());
	}

	@Test
	public void initDownloadsTheAdsOnlyOnceTheyAreADayOld() throws Exception {
		startDemo();
		AdsDatabaseHelper.getInstance(app).saveAds(new AdInfo[0]);
		long hour = 60 * 60 * 1000L;
		// 23 hours is inside DAY, so the next init must not download and the emptied table stays
		// empty.
		SdkConfig.getPreferences().edit().putLong("AD_DATA_TIME", System.currentTimeMillis() - 23 * hour).commit();
		new LibraryProvider().initSDK(app, "demo-app", "demo-secret");
		drain();
		assertEquals(0, storedAds());
		// 25 hours is past DAY, so this init downloads, and the server's list gives 6 ads.
		SdkConfig.getPreferences().edit().putLong("AD_DATA_TIME", System.currentTimeMillis() - 25 * hour).commit();
		new LibraryProvider().initSDK(app, "demo-app", "demo-secret");
		drain();
		assertEquals(6, storedAds());
	}

	@Test
	public void checkVersionDownloadsTheAdsAgainOnlyWhenTheVersionChanged() throws Exception {
		startDemo();
		// The table is emptied so that a download shows up as a count of 6. The first check must
		// leave it at 0.
		AdsDatabaseHelper.getInstance(app).saveAds(new AdInfo[0]);
		AdManager.checkVersion();
		drain();
		assertEquals(0, storedAds());
		// A stored version unlike the server's makes the second check download.
		SdkConfig.getPreferences().edit().putString("AD_DATA_VERSION", "0").commit();
		AdManager.checkVersion();
		drain();
		assertEquals(6, storedAds());
	}

	@Test
	public void statsStayStoredWhileTheServerRefusesThem() throws Exception {
		startDemo();
		AdsDatabaseHelper helper = AdsDatabaseHelper.getInstance(app);
		helper.recordClick("101", "5");
		// With an app id the server refuses, request gives null, so the click must stay stored.
		SdkConfig.appId = "unknown-app";
		AdManager.sendStats();
		drain();
		assertEquals(1, helper.getStats().length());
		assertEquals(0, server.stats.size());
		// With the accepted id the upload goes through, the row is deleted and the server holds
		// the click.
		SdkConfig.appId = "demo-app";
		AdManager.sendStats();
		drain();
		assertEquals(0, helper.getStats().length());
		assertEquals("click", server.stats.get(0).getString("action"));
	}
}
