/*
 * Tests for the demo activity. It checks that startup saves the app's credentials, turns the
 * switch on and downloads the ads. It also checks that the toast broadcast and the show button
 * lead to an insert, and that missing credentials give an error and no insert.
 */
package com.apps.insert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import com.apps.insert.activity.AdGallery;
import com.apps.insert.util.AdInfo;
import com.apps.insert.util.AdsDatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShowActivityTest extends SdkTestCase {
	@Test
	public void startInitsTheSdkAndDownloadsTheAds() throws Exception {
		startDemo();
		// These credentials come from the app's manifest metadata, which the last test removes.
		assertEquals("demo-app", SdkConfig.getPreferences().getString(SdkConfig.appIdKey, null));
		assertEquals("demo-secret", SdkConfig.getPreferences().getString(SdkConfig.appSecretKey, null));
		assertTrue(SdkConfig.getPreferences().getBoolean(SdkConfig.isOpenKey, false));
		// Six ads, as the test server lists.
		assertEquals(6, AdsDatabaseHelper.getInstance(app).getAds().ads.length);
	}

	@Test
	public void toastBroadcastToastsUpperCaseAndTriesAnInsert() throws Exception {
		ShowActivity activity = startDemo();
		// The text travels in the "message2" extra.
		activity.sendBroadcast(new Intent(ShowActivity.TOAST_ACTION).putExtra("message2", "hello"));
		idle(0);
		assertEquals("HELLO", ShadowToast.getTextOfLatestToast());
		shownGallery();
	}

	@Test
	public void showButtonShowsTheServersAdsAfterTheConfiguredStep() throws Exception {
		ShowActivity activity = startDemo();
		find(activity.getWindow().getDecorView(), Button.class).performClick();
		// No dialog after 3900 ms but one after 4000 ms, so the show comes between the two.
		idle(1000 + 2900);
		assertNull(ShadowDialog.getLatestDialog());
		idle(100);
		AdGallery gallery = shownGallery();
		AdInfo ad = (AdInfo) gallery.getSelectedItem();
		// The image address was made absolute on this test's server.
		assertTrue(ad.image.startsWith(server.url() + "/img/"));
		ImageView image = (ImageView) gallery.getSelectedView();
		waitFor("the ad's image", () -> image.getDrawable() != null);
	}

	@Test
	public void showInsertWithoutCredentialsToastsAnErrorAndShowsNothing() throws Exception {
		// Removing the metadata leaves the SDK with no credentials.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		new LibraryProvider().showInsert(app);
		// Ten seconds lets any delayed show run, so a missing dialog means none was scheduled.
		idle(10000);
		assertEquals("sdk init error", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
