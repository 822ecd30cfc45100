/*
 * Reacts to three broadcasts. Screen unlock schedules an insert and sends stats and a version
 * check. A package install matching a stored download record reports it active, opens the app,
 * clears its notification and records the install. A connectivity change reschedules, restarts
 * LibraryService with is_continue and sets the alarm. The unlock and connectivity branches use the
 * static SdkConfig.context, not the broadcast's context, so it must be set first.
 */
package com.apps.insert;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.apps.insert.task.AdManager;
import com.apps.insert.task.InsertScheduler;
import com.apps.insert.util.AdsDatabaseHelper;
import com.apps.insert.util.Util;
import com.appsinsert.LibraryService;

public class Receiver extends BroadcastReceiver {
    public static final BroadcastReceiver mReceiver = new Receiver();
    /**
     * Sets the static context read by the unlock and connectivity branches.
     */
    public void contextSet(Context ctx){
    	SdkConfig.context=ctx;
    }
	@Override
	public void onReceive(Context context, Intent intent) { 
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			 InsertScheduler.scheduleInsert(SdkConfig.context);
			 AdManager.sendStats();
			 AdManager.checkVersion();		
		}
		
		 if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// 应用安装
		    String packageName = intent.getDataString();
			// strip the "package:" prefix
			packageName = packageName.substring(8, packageName.length());
			AdsDatabaseHelper helper = AdsDatabaseHelper.getInstance(context);
			String [] installInfo = helper.getDownloadInfo(packageName);
			String id = installInfo[0];
			String type = installInfo[1];
			// An empty id means no stored download for this package. The id also serves as the
			// notification id, so it must parse as an int.
			if(!id.equals("")) {
				AdManager.reportActive(id,type);
				Util.openApp(context, packageName);
				NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(Integer.parseInt(id));
				helper.recordInstall(id, packageName);				
			}
		 }
		 
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {		
				
			    InsertScheduler.scheduleInsert(SdkConfig.context); 
			    Intent continueIntent = new Intent(SdkConfig.context, LibraryService.class);  
			    continueIntent.putExtra("is_continue", true);    		
			    SdkConfig.context.startService(continueIntent);			    
			    AdManager.scheduleAlarm(SdkConfig.context);
		}

	}

	
}
