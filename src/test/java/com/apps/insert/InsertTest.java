/*
 * Tests for the insert dialog and the SDK pieces it uses: the gallery steps and records its shows,
 * only one dialog is open at a time, an ad is left out once its app is installed, `Util.canShowAd`
 * applies its two rules, `ImageLoader` reads back its saved image files, and `TaskQueue` handles
 * many submitters. Each test asks `InsertScheduler.tryShowInsert` or a utility for its result. It
 * then moves the paused main looper forward with `idle` and reads the outcome from the shown
 * dialog, the stats table of `AdsDatabaseHelper` and the paths the test server records.
 */
package com.apps.insert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageView;

import com.apps.insert.activity.AdGallery;
import com.apps.insert.cache.ImageLoader;
import com.apps.insert.cache.NamedTask;
import com.apps.insert.cache.TaskQueue;
import com.apps.insert.task.InsertScheduler;
import com.apps.insert.util.AdsDatabaseHelper;
import com.apps.insert.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class InsertTest extends SdkTestCase {
	@Test
	public void theGalleryMovesOneItemEveryFewSecondsAndRecordsAtMostFiveShows() throws Exception {
		// idle(0) only runs main-looper tasks that are already due, so an insert shown here is
		// posted with no delay.
		InsertScheduler.tryShowInsert(startDemo());
		idle(0);
		AdGallery gallery = shownGallery();
		assertEquals(0, gallery.getSelectedItemPosition());
		// Showing the first item adds exactly one row to the stats.
		assertEquals(1, AdsDatabaseHelper.getInstance(app).getStats().length());
		// 4100 ms is just past one 4000 ms step, so the gallery moves exactly once, to position 1,
		// and records a second show.
		idle(4100);
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(2, AdsDatabaseHelper.getInstance(app).getStats().length());
		// Six more 4000 ms steps move the gallery from 1 to 7, yet the stats stop at 5, so shows
		// after the fifth are not recorded.
		idle(6 * 4000);
		assertEquals(7, gallery.getSelectedItemPosition());
		assertEquals(5, AdsDatabaseHelper.getInstance(app).getStats().length());
	}

	@Test
	public void oneInsertShowsAtATimeAndAnotherOnceItIsClosed() throws Exception {
		ShowActivity activity = startDemo();
		InsertScheduler.tryShowInsert(activity);
		idle(0);
		Dialog first = ShadowDialog.getLatestDialog();
		// A second request comes while the first dialog still shows.
		InsertScheduler.tryShowInsert(activity);
		idle(100);
		// The second request opens no dialog: the latest is still the first, and only one was ever
		// shown.
		assertSame(first, ShadowDialog.getLatestDialog());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// find returns the first Button in a depth-first walk of the dialog's views, which closes
		// the insert.
		find(first.getWindow().getDecorView(), Button.class).performClick();
		assertFalse(first.isShowing());
		// The default of true makes this fail unless closing wrote the flag as false.
		assertFalse(SdkConfig.getPreferences().getBoolean("INSERT_SHOW", true));
		idle(4000);
		// TaskQueue's private queue field is read by reflection, and null shows its worker ended
		// after the close.
		assertNull("the closed insert's task queue ended", field(TaskQueue.class, "queue").get(SdkConfig.taskQueue));
		// Once the first dialog is closed, a new request opens a different dialog.
		InsertScheduler.tryShowInsert(activity);
		idle(0);
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noInsertShowsWhenEveryAdsAppIsInstalled() throws Exception {
		ShowActivity activity = startDemo();
		// These six packages cover every ad in the test data, the same six that ShowActivityTest
		// counts.
		install("com.example.red", "com.example.green", "com.example.blue", "com.example.yellow", "com.example.purple",
				"com.example.orange");
		InsertScheduler.tryShowInsert(activity);
		idle(100);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void canShowAdNeedsTheSwitchAndTheFrequencyPassed() {
		long minute = 60 * 1000L;
		// The frequency is 10 and the last show was 11 minutes ago, so only the switch blocks the
		// ad here.
		SdkConfig.getPreferences().edit().putInt(SdkConfig.adFrequencyKey, 10)
				.putLong("INSERT_SHOW_TIME", System.currentTimeMillis() - 11 * minute).commit();
		assertFalse(Util.canShowAd(app));
		SdkConfig.getPreferences().edit().putBoolean(SdkConfig.isOpenKey, true).commit();
		// With the switch on and 11 > 10 minutes passed, an ad may show.
		assertTrue(Util.canShowAd(app));
		// A last show 9 minutes ago is within the 10-minute frequency, so the answer turns false
		// again.
		SdkConfig.getPreferences().edit().putLong("INSERT_SHOW_TIME", System.currentTimeMillis() - 9 * minute).commit();
		assertFalse(Util.canShowAd(app));
	}

	@Test
	public void loadImageReadsTheSavedFileOnceMemoryIsCleared() throws Exception {
		// A fresh loader and queue are set in place of the SDK's, so the test owns and stops the
		// queue.
		SdkConfig.imageManager = new ImageLoader(app);
		SdkConfig.taskQueue = new TaskQueue();
		ImageView view = new ImageView(app);
		new Util().loadImage(server.url() + "/img/3.png", view);
		waitFor("the downloaded image", () -> view.getDrawable() != null);
		// The image came over the network exactly once.
		assertEquals("[/img/3.png]", server.served.toString());
		// The file saved for "3.png" is named "3.png_img" in the loader's cache path.
		assertTrue(new File(SdkConfig.imageManager.getCachePath(), "3.png_img").isFile());
		// A new ImageLoader has nothing in memory, so the next load must go to the saved file.
		SdkConfig.imageManager = new ImageLoader(app);
		ImageView again = new ImageView(app);
		// No server answers there: the image can only come from the saved file.
		new Util().loadImage("http://127.0.0.1:1/img/3.png", again);
		waitFor("the saved image", () -> again.getDrawable() != null);
		// Stops the queue made at the start of this test.
		SdkConfig.taskQueue.stop();
	}

	@Test
	public void theTaskQueueRunsEveryTaskSubmittedFromManyThreadsAndGoesOnAfterOneThrows() throws Exception {
		TaskQueue queue = new TaskQueue();
		AtomicInteger ran = new AtomicInteger();
		// This task throws before any other is submitted, so a queue that stopped on errors would
		// never reach 8000.
		queue.submit(new NamedTask("fails") {
			@Override
			public void execute() {
				throw new IllegalStateException("a task's own fault");
			}
		}, 1);
		// Four threads each submit 2000 tasks, 8000 in all, so concurrent submits must not drop
		// any.
		Thread[] submitters = new Thread[4];
		for (int t = 0; t < submitters.length; t++) {
			submitters[t] = new Thread(() -> {
				for (int i = 0; i < 2000; i++) {
					queue.submit(new NamedTask("count") {
						@Override
						public void execute() {
							ran.incrementAndGet();
						}
					}, 1);
				}
			});
			submitters[t].start();
		}
		for (Thread submitter : submitters) {
			submitter.join();
		}
		// The count is only complete if every task ran, including those after the failing one.
		waitFor("every task", () -> ran.get() == 8000);
		queue.stop();
	}
}
