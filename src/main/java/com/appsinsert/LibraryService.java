/*
 * A started service that keeps Receiver.mReceiver registered for unlock and connectivity
 * broadcasts while it lives, and downloads the apps of ads. onStartCommand takes either one ad's
 * extras, as LibraryServiceLauncher sends them, or is_continue, as AdManager's alarm sends it,
 * which retries every unfinished row of the downloads table. Each download is recorded first, then
 * streamed to an apk in the app's files on a new thread and marked finished. Finally it is handed
 * on the main thread to the system installer, with one notification per ad.
 */
package com.appsinsert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.apps.insert.Receiver;
import com.apps.insert.util.AdsDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's service: it keeps Receiver.mReceiver registered for unlocks and connectivity, and
 * downloads the apps of the clicked ads, then opens the system installer on them.
 */
public class LibraryService extends Service {
	static final String CHANNEL = "insert_downloads";

	@Override
	public void onCreate() {
		super.onCreate();
		((Receiver) Receiver.mReceiver).contextSet(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(Receiver.mReceiver, filter);
		// Creating a channel that already exists does not add a second one, so every onCreate can
		// call this.
		getSystemService(NotificationManager.class).createNotificationChannel(
				new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(Receiver.mReceiver);
		super.onDestroy();
	}

	/**
	 * With an ad's id, downloads its app; with is_continue, the downloads left unfinished.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When both extras are present, is_continue takes precedence.
		if (intent != null && intent.getBooleanExtra("is_continue", false)) {
			for (String[] d : AdsDatabaseHelper.getInstance(this).getUnfinishedDownloads()) {
				download(d[0], d[1], d[2], d[3]);
			}
		} else if (intent != null && intent.hasExtra("id")) {
			download(intent.getStringExtra("id"), intent.getStringExtra("type"),
					intent.getStringExtra("package"), intent.getStringExtra("url"));
		}
		// START_STICKY has the system restart the service after it is killed. The intent is then
		// null, which both checks above treat as nothing to do.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Downloads the app off the main thread; the notification goes under the ad's id. */
	void download(final String id, String type, final String packageName, final String url) {
		final AdsDatabaseHelper helper = AdsDatabaseHelper.getInstance(this);
		// Recorded before the transfer, so a download cut off midway stays unfinished and the next
		// is_continue start retries it.
		helper.recordDownload(id, type, packageName, url);
		postNotification(id, packageName, "Downloading");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Named by package, so a retry overwrites the partial file of an earlier attempt.
				final File file = new File(getFilesDir(), packageName + ".apk");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// -1 when the server sends no length, and then the size check below is
					// skipped.
					long length = conn.getContentLengthLong();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					// A short file ends the thread without finishDownload, so the row stays
					// unfinished for a later retry. For example, 4,000,000 bytes announced against
					// 3,999,000 written ends here.
					if (length >= 0 && file.length() != length) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				helper.finishDownload(id);
				// The installer and the Downloaded notice come only after the row is marked
				// finished.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						postNotification(id, packageName, "Downloaded");
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(install);
					}
				});
			}
		}).start();
	}

	private void postNotification(String id, String title, String text) {
		Notification notification = new Notification.Builder(this, CHANNEL)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title)
				.setContentText(text)
				.build();
		// The ad id, parsed as an int, serves as the notification id, so "Downloaded" replaces
		// that ad's "Downloading".
		getSystemService(NotificationManager.class).notify(Integer.parseInt(id), notification);
	}
}
