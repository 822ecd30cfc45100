/*
 * A click waits one second, then the delayed runnable asks the activity's provider to show an
 * insert.
 */
package com.apps.insert;

import android.os.Handler;
import android.view.View;

class ShowClickListener implements View.OnClickListener {
		final ShowActivity activity;
		ShowClickListener(ShowActivity activity){
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			new Handler().postDelayed(new ShowDelayRunnable(this), 1000);
		}
}
