/*
 * Shows inserts on the main looper. scheduleInsert delays tryShowInsert by the stored show step.
 * tryShowInsert builds an InsertActivity itself, calls its lifecycle methods by hand and asks it
 * to show its ad. The static current field allows only one such activity at a time. watch then
 * polls it every FLING_STEP, sending message 2 to its handler while it shows, and stops it and
 * clears current once it no longer shows.
 */
package com.apps.insert.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apps.insert.SdkConfig;
import com.apps.insert.activity.InsertActivity;

/**
 * Shows inserts on the main thread: after the configured step, one at a time, moving the shown
 * gallery on every few seconds and stopping the activity once its ad is closed.
 */
public class InsertScheduler {
	/** Milliseconds between two moves of a shown gallery. */
	static final long FLING_STEP = 4000;

	/** The activity whose ad is shown or about to be; null when none is. */
	private static InsertActivity current;

	/** tryShowInsert after the configured show step (seconds). */
	public static void scheduleInsert(final Context context) {
		// The step is in seconds, with 5 when the server has not set one; 5 gives a delay of 5 *
		// 1000 = 5000 ms.
		int step = SdkConfig.getPreferences().getInt(SdkConfig.insertShowStepKey, 5);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				tryShowInsert(context);
			}
		}, step * 1000L);
	}

	/** Shows an insert now, unless one is shown already. Runs on the main thread. */
	public static void tryShowInsert(Context context) {
		if (current != null) {
			return;
		}
		current = new InsertActivity(context);
		current.onCreate(null);
		current.onStart();
		current.startAD();
		// The first check runs as soon as the main looper gets to it, without a fling; every later
		// one comes after 4000 ms with one.
		watch(current, false);
	}

	/** Runs after the activity's show request: flings while its ad shows, then stops it. */
	private static void watch(final InsertActivity activity, final boolean fling) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!activity.isShowing()) {
					activity.onStop();
					// Clearing current is what lets the next tryShowInsert create a new activity.
					current = null;
					return;
				}
				if (fling) {
					activity.handler.sendEmptyMessage(2);
				}
				watch(activity, true);
			}
		}, fling ? FLING_STEP : 0);
	}
}
