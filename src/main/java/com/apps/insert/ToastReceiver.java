/*
 * Shows the broadcast's message2 extra in upper case as a long toast, then asks InsertScheduler to
 * try showing an insert.
 */
package com.apps.insert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.apps.insert.task.InsertScheduler;

class ToastReceiver extends BroadcastReceiver {
		final ShowActivity activity;
		ToastReceiver(ShowActivity activity){
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			 // Needs the message2 extra; without it getStringExtra gives null and toUpperCase
			 // throws.
			 Toast.makeText(context, intent.getStringExtra("message2").toUpperCase(), Toast.LENGTH_LONG).show();
			 InsertScheduler.tryShowInsert(context);
		}	
	}
