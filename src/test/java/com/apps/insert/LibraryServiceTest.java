/*
 * Tests how the service side handles the SDK's events. A click on an ad downloads its app and
 * opens the installer. An install of a downloaded app is reported to the server and the app
 * launched. An unlock uploads stats and shows an insert, and a connectivity change resumes
 * unfinished downloads and sets an alarm. Each test starts the demo, seeds `AdsDatabaseHelper`
 * where needed, and plays the host's part by delivering the broadcast or running the started
 * service. It then calls drain() or waitFor before it reads the server's records and the database.
 */
package com.apps.insert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.apps.insert.activity.AdGallery;
import com.apps.insert.task.InsertScheduler;
import com.apps.insert.util.AdInfo;
import com.apps.insert.util.AdsDatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class LibraryServiceTest extends SdkTestCase {
	private AdsDatabaseHelper helper() {
		// A new helper each test, since SdkTestCase clears the cached instance before every test.
		return AdsDatabaseHelper.getInstance(app);
	}

	/**
	 * Does the host's part: delivers PACKAGE_ADDED to the receivers that the manifest declares for
	 * it (Robolectric registers them without their data scheme, so its own broadcast misses them).
	 */
	private void packageAdded(String packageName) throws Exception {
		// The package: data lets queryBroadcastReceivers match manifest filters that name that
		// scheme.
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		// Each matching receiver is made afresh by its no-argument constructor and called directly
		// on the test thread.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	private NotificationManager notifications() {
		return app.getSystemService(NotificationManager.class);
	}

	@Test
	public void aClickOnAnAdDownloadsItsAppAndOpensTheInstaller() throws Exception {
		InsertScheduler.tryShowInsert(startDemo());
		idle(0);
		AdGallery gallery = shownGallery();
		AdInfo ad = (AdInfo) gallery.getSelectedItem();
		// Clicks the item at position 0, which is the selected one.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		assertEquals("正在为您下载，请稍后", ShadowToast.getTextOfLatestToast());
		// The click asked for the service; this creates it and delivers that start.
		runStartedService();
		// The download runs on another thread, so waitFor keeps the main looper going until the
		// installer starts.
		waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer's file holds the same bytes as stubs/app.apk, which the server sends for
		// /app.apk.
		assertArrayEquals(Files.readAllBytes(new File("stubs/app.apk").toPath()),
				Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		// The download's record keeps the ad's id and type "5", and the finished download is no
		// longer listed as unfinished.
		assertArrayEquals(new String[] {ad.id, "5"}, helper().getDownloadInfo(ad.packageName));
		assertEquals(0, helper().getUnfinishedDownloads().size());
		// The download's notification uses the ad's id as its numeric id.
		assertNotNull(shadowOf(notifications()).getNotification(Integer.parseInt(ad.id)));
	}

	@Test
	public void anInstallOfADownloadedAppIsReportedAndTheAppOpened() throws Exception {
		startDemo();
		// Seeds a download of com.example.red so that its install can be matched to ad 101.
		helper().recordDownload("101", "5", "com.example.red", server.url() + "/app.apk");
		// Posted so the test can check that the install removes notification 101.
		notifications().notify(101, new Notification());
		// Gives the package a launcher activity so that the SDK has something to open after the
		// install.
		ComponentName launcher = new ComponentName("com.example.red", "com.example.red.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

		// A package with no download record must report nothing.
		packageAdded("com.example.other");
		drain();
		assertEquals(0, server.activations.size());
		packageAdded("com.example.red");
		drain();
		// The activation reaches the server as the recorded id and type.
		assertEquals("[101:5]", server.activations.toString());
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
		assertEquals(0, shadowOf(notifications()).size());
		// After the report, the package's record reads back as two empty strings.
		assertArrayEquals(new String[] {"", ""}, helper().getDownloadInfo("com.example.red"));
	}

	@Test
	public void anUnlockSchedulesAnInsertAndUploadsTheStats() throws Exception {
		startDemo();
		// A recorded click gives the upload one stat to send.
		helper().recordClick("101", "5");
		// USER_PRESENT carries no data, so Robolectric's own broadcast reaches its receiver,
		// unlike PACKAGE_ADDED.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(0);
		drain();
		// The stat reached the server and the local table was emptied.
		assertEquals(1, server.stats.size());
		assertEquals(0, helper().getStats().length());
		// The insert that the unlock schedules is showing by 3000 ms; shownGallery fails
		// otherwise.
		idle(3000);
		shownGallery();
	}

	@Test
	public void connectivityContinuesTheUnfinishedDownloadsAndSetsTheAlarm() throws Exception {
		startDemo();
		// Seeds a download that is not finished yet.
		helper().recordDownload("102", "5", "com.example.green", server.url() + "/app.apk");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// The alarm's PendingIntent keeps the intent it will fire, which must ask the service to
		// continue.
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertTrue(alarm.getBooleanExtra("is_continue", false));
		// peek leaves the start in place so that runStartedService can deliver it next.
		assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("is_continue", false));
		runStartedService();
		waitFor("the download", () -> helper().getUnfinishedDownloads().isEmpty());
	}
}
