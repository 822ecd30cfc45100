/*
 * Builds a screen with one centred button whose click listener gets this activity. It then starts
 * LibraryService and inits the SDK through a LibraryProvider, using the app id and secret read
 * from the manifest's meta-data. It also keeps a ToastReceiver registered for TOAST_ACTION from
 * onCreate until onDestroy.
 */
package com.apps.insert;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.appsinsert.LibraryService;

/**
 * The demo app: inits the SDK with the manifest's credentials and shows an insert on a click.
 */
public class ShowActivity extends Activity {
	/** The action whose broadcast is toasted, then tries an insert. */
	public static final String TOAST_ACTION = "com.apps.insert.action.TOAST";

	LibraryProvider libraryProvider;
	private ToastReceiver toastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button button = new Button(this);
		button.setText(R.string.show_insert);
		button.setOnClickListener(new ShowClickListener(this));
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.addView(button);
		setContentView(layout);

		libraryProvider = new LibraryProvider();
		// The service is started before the meta-data lookup, so it runs even when that lookup
		// fails below.
		startService(new Intent(this, LibraryService.class));
		try {
			// Without GET_META_DATA the returned info carries no metaData bundle.
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			libraryProvider.initSDK(this, info.metaData.getString(SdkConfig.metaAppIdKey),
					info.metaData.getString(SdkConfig.metaAppSecretKey));
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package only prints the trace: initSDK is then never called, but the
			// screen still shows.
			e.printStackTrace();
		}
		toastReceiver = new ToastReceiver(this);
		registerReceiver(toastReceiver, new IntentFilter(TOAST_ACTION));
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate; the receiver was built with this activity.
		unregisterReceiver(toastReceiver);
		super.onDestroy();
	}
}
