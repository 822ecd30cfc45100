/*
 * Builds and shows an interstitial ad dialog that holds a one-item-per-fling gallery, a close
 * button and a dot indicator. startAD checks Util.canShowAd and sends message 1 to InsertHandler,
 * which calls loadAds and, on success, showAd. The preference flag INSERT_SHOW blocks a second
 * dialog until closeAD clears it. closeAD runs on cancel, on a close click, and on pause, resume
 * and stop. The listener fields all point back to this instance, and the static context, image
 * loader and task queue on SdkConfig are set here.
 */
package com.apps.insert.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apps.insert.SdkConfig;
import com.apps.insert.cache.ImageLoader;
import com.apps.insert.cache.TaskQueue;
import com.apps.insert.util.AdPool;
import com.apps.insert.util.AdsDatabaseHelper;
import com.apps.insert.util.Util;

import java.util.Calendar;

/**
 * 插屏广告主界面
 * 
 */
public class InsertActivity extends Activity
{
	/**
	 * Created together with this object and given no looper argument, so it binds to the creating
	 * thread's looper, and requestShow's message is handled on that thread.
	 */
	public Handler handler = new InsertHandler(this);//广告显示处理
	DialogInterface.OnCancelListener cancelListener = new CancelListener(this);//关闭监听器
	@SuppressLint("NewApi")
	DialogInterface.OnShowListener showListener = new ShowListener(this);//显示监听器
	View.OnClickListener clickListener = new CloseListener(this);//广告关闭事件
	AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);//图片点击事件

	protected Dialog dialog;//广告显示窗
	
	protected AdGallery gallery;//广告控件
	
	protected AdPool adData;//广告数据
	protected AdPool adSet;//经处理过的广告数据（打乱排序，长度调整）
	
	private Button closeButton;//关闭广告按钮
	/**
	 * Gets a new dot strip from ImageHandler after each gallery selection.
	 */
	ImageView indicator;//广告指示点
	
	/**
	 * 构造函数，保存上下文对象
	 * 
	 * @param cxt
	 */
	public InsertActivity(Context cxt)
	{
		super();
		// All views, the dialog, window service and preference lookups below use this static
		// context instead of the activity, so it must be set before showAd runs.
		SdkConfig.context = cxt;//上下文
	}
	
	/**
	 * 产生跟设备匹配的小点图片
	 * 
	 * @param max
	 * @param current
	 * @param context
	 * @param normalPoint
	 * @param selectedPoint
	 * @param size
	 * @return
	 */
	final Bitmap buildPointStrip(int max, int current, Context context,String normalPoint,String selectedPoint,int size)
	{
		Canvas canvas = new Canvas();
		Bitmap notSelectBitmap = Util.loadBitmap(context, normalPoint);
		Bitmap selectedBitmap = Util.loadBitmap(context, selectedPoint);
		// The selected image's width sets the slot size for both images. For example, width 14 and
		// max 5 give a bitmap of 6 * 24 = 144 by 24.
		int length = selectedBitmap.getWidth();
		Bitmap baseBitmap =
				Bitmap.createBitmap((max + 1) * (length + 10), length + 10,
						Bitmap.Config.ARGB_8888);
		canvas.setBitmap(baseBitmap);
		// Drawing starts one dot width in, so with width 14 the dots sit at x = 14, 38, 62, 86 and
		// 110, all at y 0.
		int left = length;
		for (int i = 0; i < max; i++) {
			if (i == current) {
				canvas.drawBitmap(selectedBitmap, left, 0, null);
			} else {
				canvas.drawBitmap(notSelectBitmap, left, 0, null);
			}
			left += length + 10;
		}
		return baseBitmap;
	}
	
	/**
	 * 异步加载消息指针
	 * 
	 * @param max
	 * @param current
	 * @param context
	 * @param imageView
	 */
	final void loadIndicator(int max, int current, Context context, ImageView imageView)
	{
		// Each call starts a new thread that builds the bitmap off the calling thread;
		// ImageHandler then sets the result on imageView.
		new PointThread(this, max, current, context, new ImageHandler(this, imageView)).start();
	}

	/**
	 * 显示广告窗口
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	final void showAd()
	{
		// When INSERT_SHOW is already true nothing is built, so only one dialog shows until
		// closeAD resets the flag.
		SharedPreferences sp = SdkConfig.getPreferences();
		//判断广告是否显示
		if(!sp.getBoolean("INSERT_SHOW", false))
		{
			//保存显示广告的时间
			sp.edit().putLong("INSERT_SHOW_TIME", Calendar.getInstance().getTimeInMillis()).commit();
			sp.edit().putBoolean("INSERT_SHOW", true).commit();//是否显示

			// Window and gallery area are squares of 80% of the display height in landscape and of
			// the width otherwise. For example, a 720-wide portrait screen gives 576 by 576.
			int width = 0, height = 0, windowHeight = 0, windowWidth = 0;
			WindowManager wm = (WindowManager) SdkConfig.context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int orientation = SdkConfig.context.getResources().getConfiguration().orientation;
			
			//根据不同的手机屏幕竖直设置广告宽高
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
				width = (int) (0.8 * display.getHeight());//广告视图窗口的宽度
				windowWidth = (int) (0.8 * display.getHeight());
				height = (int) (0.8 * display.getHeight());
				windowHeight = (int) (0.8 * display.getHeight());
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
				width = (int) (0.8 * display.getWidth());
				windowWidth = (int) (0.8 * display.getWidth());
				height = (int) (0.8 * display.getWidth());
				windowHeight = (int) (0.8 * display.getWidth());
			} else {
				width = (int) (0.8 * display.getWidth());
				windowWidth = (int) (0.8 * display.getWidth());
				height = (int) (0.8 * display.getWidth());
				windowHeight = (int) (0.8 * display.getWidth());
			}
			
			//设置窗口布局容器
			RelativeLayout layout = new RelativeLayout(SdkConfig.context);
			layout.setBackgroundColor(0x00FFFFFF);//背景色
			
			// The gallery is 30 smaller than the window each way, so a 576 window holds a 546 by
			// 546 gallery.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width - 30, height - 30);	// 广告视图 宽高
			layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);//居中显示
			
			gallery = new AdGallery(SdkConfig.context);//广告视图
			gallery.setPadding(0, 15, 0, 10);
			gallery.setLayoutParams(layoutParam);
			// This color has no alpha byte, so the gallery background is fully transparent.
			gallery.setBackgroundColor(0xEEEEEE);
			gallery.setFadingEdgeLength(0);
			gallery.setSpacing(30);
			gallery.setUnselectedAlpha(1.0f);//透明度
			// adSet must already be filled by loadAds; the adapter repeats its ads without end.
			gallery.setAdapter(new InsertAdapter(adSet));//设置为广告适配器
			// A new ItemSelectListener per dialog, so its stat count starts at zero for each shown
			// ad.
			gallery.setOnItemSelectedListener(new ItemSelectListener(this));
			gallery.setOnItemClickListener(itemClickListener);//广告点击事件
			
			layout.addView(gallery);//将广告控件加入到布局容器中
			
			//广告关闭按钮相关设置
			int closeWidth = (int) (0.1 * display.getWidth());
			int closeHeight = (int) (0.1 * display.getWidth());
			// The close button is 10% of the display height in landscape and 10% of the width
			// otherwise, e.g. 72 by 72 on a 720-wide portrait screen.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				closeWidth = (int) (0.1 * display.getHeight());
				closeHeight = (int) (0.1 * display.getHeight());
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				closeWidth = (int) (0.1 * display.getWidth());
				closeHeight = (int) (0.1 * display.getWidth());
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(closeWidth, closeHeight);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//在屏幕左对齐
			lp.setMargins(0, 0, 0, 10);
			closeButton = new Button(SdkConfig.context);
			closeButton.setBackgroundDrawable(Util.loadDrawable(SdkConfig.context, "close.png"));
			closeButton.setOnClickListener(clickListener);
			
			layout.addView(closeButton, lp);

			// The indicator is a 30-high strip centred at the top of the layout, above the
			// gallery's 15 top padding.
			RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 30);//消息指针容器布局
			indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);//居中显示
			indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);//在屏幕上对齐显示
			indicatorParams.topMargin = 0;
			
			indicator = new ImageView(SdkConfig.context);
			layout.addView(indicator, indicatorParams);//将消息指针加入到布局容器中
			
			dialog = new Dialog(SdkConfig.context, android.R.style.Theme_Dialog);//设置为dialog模式显示的界面
			
			//设置窗口类型，并且为无标题窗口
			Window window = dialog.getWindow();
			// This window type lets the dialog be added from the static context without an
			// activity window token; Android requires the SYSTEM_ALERT_WINDOW permission for it.
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			
			// Window features must be requested before setContentView, or Android throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			dialog.setContentView(layout);//将布局容器加入到dialog界面中
			dialog.setOnShowListener(showListener);
			dialog.setOnCancelListener(cancelListener);//设置监听器，当dialog取消时执行响应操作
			
			dialog.setCanceledOnTouchOutside(false);//点击广告视图外部区域dialog不消失
			
			dialog.show();
			
			//窗口显示设置
			WindowManager.LayoutParams windowParams = window.getAttributes();
			// 0xFF0000 has no alpha byte, so the window background is transparent. Size and
			// centring are applied through setAttributes once the dialog is shown.
			window.setBackgroundDrawable(new ColorDrawable(0xFF0000));
			windowParams.gravity = android.view.Gravity.CENTER;//在界面中居中显示
			windowParams.height = windowHeight;
			windowParams.width = windowWidth;
			window.setAttributes(windowParams);
		}
	}

	/**
	 * 通知广告显示
	 */
	private void requestShow()
	{
		// what = 1 selects the load-and-show branch in InsertHandler; sending the message runs
		// that branch on the handler's thread instead of here.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * 获取广告信息
	 * 
	 * @return
	 */
	protected boolean loadAds()
	{
		// Returns false when the database gives no ads, none is left to show once the installed
		// apps' ads are left out, or it throws. On true, adSet is ready for showAd.
		boolean loaded = false;
		try
		{
			adData = AdsDatabaseHelper.getInstance(SdkConfig.context).getAds();//从数据库中获取广告数据
			loaded = true;
			if (adData.ads == null || adData.ads.length < 1)
			{
				loaded = false;
				return loaded;
			}
			adSet = adData.selectAds(10,SdkConfig.context);//选取广告数据
			adSet.shuffle();
			/*
			 *保留前5个广告
			 */
			adSet.truncate(5);//调整广告数量
			// An empty set after selection counts as failure, so showAd never builds an adapter
			// whose modulo by the ad count would divide by zero.
			loaded = adSet.ads.length > 0;
		}
		catch (Exception e)
		{
			// Any exception, including a null adData from the database, is reported as no ads.
			loaded = false;
			e.printStackTrace();
		}
		return loaded;
	}

	/** True while this activity's ad dialog shows. */
	public boolean isShowing()
	{
		return dialog != null && dialog.isShowing();
	}

	/**
	 * 关闭广告显示框
	 */
	public void closeAD()
	{
		// dismiss() removes the dialog's window; showAd builds a new one. The flag is reset even when
		// no dialog exists, so a later request can show again.
		if (dialog != null)
		{
			dialog.dismiss();
		}
		SharedPreferences sp = SdkConfig.getPreferences();
		sp.edit().putBoolean("INSERT_SHOW", false).commit();
	}

	/**
	 * 创建
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Only sets up the shared ImageLoader on SdkConfig from the stored context.
		SdkConfig.imageManager = new ImageLoader(SdkConfig.context);
	}

	/**
	 * 销毁
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * 暂停
	 */
	@Override
	protected void onPause()
	{
		// Leaving the foreground closes any ad and clears the flag.
		closeAD();
		super.onPause();
	}

	/**
	 * 恢复
	 */
	@Override
	protected void onResume()
	{
		// Resuming clears the flag as well, so a later startAD can show a fresh ad.
		closeAD();
		super.onResume();
	}

	/**
	 * 开始
	 */
	@Override
	public void onStart()
	{
		// Each start creates a new shared task queue, which onStop stops.
		SdkConfig.taskQueue = new TaskQueue();
	}

	/**
	 * 停止
	 */
	@Override
	public void onStop()
	{
		closeAD();
		if (SdkConfig.taskQueue != null)
		{
			// The queue is static and may never have been created, hence the null check.
			SdkConfig.taskQueue.stop();
		}
	}

	/**
	 * 显示广告
	 */
	public void startAD()
	{
		// Util.canShowAd gates the request; any exception while posting is printed and ignored.
		if (Util.canShowAd(SdkConfig.context)) {
			try {
				requestShow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
