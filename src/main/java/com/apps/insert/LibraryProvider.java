/*
 * Stores the app id and secret given at start-up, then shows insert content on request once those
 * credentials can be found. initSDK puts them into SdkConfig's static fields and the preferences,
 * fetches config, and calls sendDataType("ad") when AdManager.isDataFresh returns false.
 * showInsert refills missing credentials from the preferences, then from manifest meta-data,
 * before handing off to InsertScheduler.
 */
package com.apps.insert;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.apps.insert.task.AdManager;
import com.apps.insert.task.InsertScheduler;
import com.appsinsert.LibraryInterface;

public class LibraryProvider implements LibraryInterface{
    public void initSDK(Context context, String appId, String appKey) {
	   try {
            // A missing class only prints a trace; initialization goes on.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

	    // Set before getPreferences, which returns null while SdkConfig.context is null.
	    SdkConfig.context = context;
        SharedPreferences prefs = SdkConfig.getPreferences();
        prefs.edit().putString(SdkConfig.appIdKey, appId).commit();
        prefs.edit().putString(SdkConfig.appSecretKey, appKey).commit();

        SdkConfig.appId = appId;
        SdkConfig.appSecret = appKey;
        AdManager.fetchConfig();
        
        if(!AdManager.isDataFresh()){
        	AdManager.sendDataType("ad");
        }    	
    }
    public void showInsert(Context context) {
		
		if(context!=null){
			SdkConfig.context=context;
			// "0" and an empty secret are the stored defaults, so they count as unset just like
			// null.
			if(SdkConfig.appId==null||SdkConfig.appSecret==null||SdkConfig.appId.equals("0")||SdkConfig.appSecret.length()==0){
				SharedPreferences prefs = SdkConfig.getPreferences();
					SdkConfig.appId = prefs.getString(SdkConfig.appIdKey,"0");
					SdkConfig.appSecret = prefs.getString(SdkConfig.appSecretKey,"");	
				   if(SdkConfig.appId.equals("0")||SdkConfig.appSecret.length()==0){
							try {
							  ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);		  
								  if (info.metaData != null) {
										   SdkConfig.appId = info.metaData.getString(SdkConfig.metaAppIdKey);
										   SdkConfig.appSecret = info.metaData.getString(SdkConfig.metaAppSecretKey);
										   prefs.edit().putString(SdkConfig.appIdKey, SdkConfig.appId).commit();
										   prefs.edit().putString(SdkConfig.appSecretKey, SdkConfig.appSecret).commit();
								   }
							
								// Absent meta-data keys give null here, which shows the error
								// toast and skips scheduling; a NameNotFoundException instead
								// falls through to scheduling.
								if(SdkConfig.appId==null||SdkConfig.appSecret==null||SdkConfig.appId.equals("0")||SdkConfig.appSecret.length()==0){
									Toast.makeText(context, "sdk init error", Toast.LENGTH_LONG).show();
									return;
								}				  
							} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
							}
					}
				}
			
			InsertScheduler.scheduleInsert(context);
					
		}
    }
}
