/*
 * Base class for the SDK tests. Before each test it points SdkConfig at a new local server and
 * clears the SDK's cached statics by reflection. After each test it waits for pending requests,
 * stops the server and closes the database. Time is driven by hand: idle steps Robolectric's
 * paused main looper and clock, and waitFor repeats idle in real time while background threads
 * work. drain waits for AdManager's worker. startDemo combines these in the order the SDK needs:
 * activity, then its started service, then drain.
 */
package com.apps.insert;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.apps.insert.activity.AdGallery;
import com.apps.insert.task.AdManager;
import com.apps.insert.task.InsertScheduler;
import com.apps.insert.util.AdsDatabaseHelper;
import com.appsinsert.LibraryService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.StubAdServer;

/**
 * Runs each test against a fresh stand-in ad server, with the SDK's static state as a new process
 * has it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SdkTestCase {
	/**
	 * Made new in startServer, so each test gets its own port and empty records.
	 */
	protected StubAdServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new StubAdServer();
		// These statics are set before every test so that no value from an earlier test remains.
		SdkConfig.serverUrl = server.url();
		SdkConfig.appId = "0";
		SdkConfig.appSecret = "";
		SdkConfig.cachedAdType = "";
		SdkConfig.context = app;
		// Nulls the private static preferences handle, database helper and current insert, so
		// nothing from an earlier test is reused.
		field(SdkConfig.class, "prefs").set(null, null);
		field(AdsDatabaseHelper.class, "instance").set(null, null);
		field(InsertScheduler.class, "current").set(null, null);
	}

	@After
	public void stopServer() throws Exception {
		// Waits for AdManager's pending requests before the server goes away.
		drain();
		server.stop();
		// Read by reflection; it is null when the test never opened the database.
		AdsDatabaseHelper helper = (AdsDatabaseHelper) field(AdsDatabaseHelper.class, "instance").get(null);
		if (helper != null) {
			helper.close();
		}
	}

	protected static Field field(Class<?> type, String name) throws Exception {
		// getDeclaredField finds only fields declared on that exact class, and a wrong name throws
		// NoSuchFieldException, failing the test.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Installs apps with these package names. */
	protected void install(String... packageNames) {
		for (String packageName : packageNames) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
	}

	/** Waits until AdManager has sent every request asked of it so far. */
	protected static void drain() throws Exception {
		((ExecutorService) field(AdManager.class, "worker").get(null)).submit(() -> { }).get(20, TimeUnit.SECONDS);
	}

	/**
	 * Lets the main looper run for that long, at most a frame (16 ms) at a time, as a real clock
	 * would: an animation that posts itself again ends, as time goes on.
	 */
	protected static void idle(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The end is measured on Robolectric's SystemClock, which only moves when this loop
		// advances it.
		for (long end = SystemClock.uptimeMillis() + millis; ; ) {
			// At most 100 tasks per pass, so a task that keeps posting itself with no delay cannot
			// hold the loop forever.
			for (int i = 0; i < 100 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			long left = end - SystemClock.uptimeMillis();
			// With millis 0 this returns after one pass, so idle(0) runs the tasks already due and
			// nothing later.
			if (left <= 0) {
				return;
			}
			// The time until the next scheduled task; it is not positive when a task is due or
			// none is scheduled.
			long next = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
			// Advances by the smallest of the gap to the next task, 16 and what is left. For
			// idle(40) with the next task at +100, the steps are 16, 16 and 8; with a task at +5,
			// the first step is 5.
			ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(next > 0 ? next : 16, Math.min(16, left))));
		}
	}

	/** Runs the main looper until the condition holds, while other threads work. */
	protected static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// The timeout is 20 s of real time, and each round sleeps 20 ms so that other threads get
		// to run.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Each round also moves the virtual clock 16 ms, so delayed main-looper tasks fire
			// while waiting.
			idle(16);
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Starts the demo app as Android would, with the service that it starts, and waits until the
	 * SDK has its config and ads.
	 */
	protected ShowActivity startDemo() throws Exception {
		// setup takes the activity through create, start and resume, as a launch would.
		ShowActivity activity = Robolectric.buildActivity(ShowActivity.class).setup().get();
		// The demo asks for the service at start; this delivers that start.
		runStartedService();
		// Waits until the config and ad requests the service queued have been sent.
		drain();
		return activity;
	}

	/** Does the host's part: creates the service that the SDK started, and hands it the start. */
	protected void runStartedService() {
		// Takes the oldest start request and removes it, so each call handles the next one.
		Intent intent = shadowOf(app).getNextStartedService();
		// Delivers the start with flags 0 and start id 1.
		Robolectric.buildService(LibraryService.class, intent).create().startCommand(0, 1);
	}

	/** The gallery of the insert dialog that shows now. */
	protected static AdGallery shownGallery() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails the test unless the latest dialog exists and is still showing.
		assertTrue("an insert shows", dialog != null && dialog.isShowing());
		return find(dialog.getWindow().getDecorView(), AdGallery.class);
	}

	protected static <T extends View> T find(View view, Class<T> type) {
		// The view itself is checked before its children.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// Children are searched in order, depth first, so the first match found wins; null comes
		// back when there is none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
