package com.apps.insert;

import android.content.Context;
import android.content.SharedPreferences;

import com.apps.insert.cache.ImageLoader;
import com.apps.insert.cache.TaskQueue;

/**
 * Stores common variables used by several classes
 */
public class SdkConfig {
	public static int[][] gridCells;
	public static ImageLoader imageManager; //图片获取
	public static TaskQueue taskQueue; //任务队列
	private static SharedPreferences prefs;
	public static Context context = null;
    /**
     * "0" and an empty secret mark the credentials as unset; showInsert checks for exactly these
     * values.
     */
    public static String appId = "0";
    public static String appSecret = "";
    public static String cachedAdType = "";
    public static String metaAppIdKey = "tui_app_id";
    public static String metaAppSecretKey = "tui_app_secret";
    public static String appIdKey = "KEY_APP_ID";
    public static String appSecretKey = "KEY_APP_SECRET";
    public static String isOpenKey = "APP_IS_OPEN";
    public static String adTypeKey = "APP_AD_TYPE";
    public static String adFrequencyKey = "KEY_AD_FREQUENCY_VALUE";
    public static String insertShowStepKey = "insert_show_step";
    /** The ad server's address; this machine's loopback unless set otherwise. */
    public static String serverUrl = "http://127.0.0.1:8080";
    
	/** Obtains the SharedPreferences used in the whole project  */
    public static SharedPreferences getPreferences() {
        // Created once, on the first call made with a context; returns null until then. Later
        // context changes keep the same preferences instance.
        if(prefs==null && context!=null)
            prefs = context.getSharedPreferences("BOX_CONFIG", Context.MODE_PRIVATE);
        
        return prefs;
    }
}
