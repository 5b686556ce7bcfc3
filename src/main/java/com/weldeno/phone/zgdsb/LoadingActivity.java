/*
 * Runs a splash screen that picks the next screen from the numer_times preference, which
 * HelpActivity sets. After a stored value above zero it opens MainActivity after 2000 ms;
 * otherwise it opens HelpActivity after 1000 ms. Once layout is done it measures the display and
 * the status and title bar heights into GlobalData. Back ends the whole process.
 */
package com.weldeno.phone.zgdsb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gridsum.mobiledissector.MobileAppTracker;
import com.weldeno.phone.zgdsb.data.GlobalData;

public class LoadingActivity extends Activity {
	private ImageView img;
	private int numerTimes;
	private Intent intent;

	/**
	 * Created with the activity, so it runs on the main thread; what 0 opens the main screen, 1
	 * the guide, and other values are ignored.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				jumpToMainActivity();
				break;
			case 1:
				jumpToHelpActivity();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		MobileAppTracker.initialize(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		img = (ImageView) findViewById(R.id.loadding_bg);
		SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.db_name), Context.MODE_PRIVATE);
		// Defaults to 0 when the key is missing, so a first install takes the guide branch.
		numerTimes = sharedPreferences.getInt("numer_times", 0);	
		if (numerTimes > 0) {
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			mHandler.sendEmptyMessageDelayed(1, 1000);
		}
		

		// Posting to the view defers the work until after layout, when the visible frame and
		// content top hold real values.
		img.post(new Runnable() { // 视图布局完成后获取屏幕及状态栏尺寸
			public void run() {
				viewInited();
			}
		});
	}
	
	private void viewInited() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Raw display size in pixels, stored for use by other screens.
		GlobalData.setWidth(display.getWidth());
		GlobalData.setHeight(display.getHeight());
		
		// 获取状态栏高度
		Rect frame = new Rect();
		Window window = getWindow();
		img.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		// 获取标题栏高度
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		// Example: a content top of 73 and a status bar of 25 give a title bar of 48.
		int titleBarHeight = contentViewTop - statusBarHeight;
		
		// 相关数据存储到GlobalData中
		GlobalData.setStatusBarHeight(statusBarHeight);
		GlobalData.setTitleBarHeight(titleBarHeight);
	}
	
	/**
	 * finish removes the splash from the back stack, so back from the next screen never returns
	 * here.
	 */
	private void jumpToMainActivity() {
		intent = new Intent(getApplicationContext(),
				MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	protected void jumpToHelpActivity() {
		intent = new Intent(getApplicationContext(),
				HelpActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key-down exits; it also ends the process, so pending delayed
		// messages never run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			System.exit(0);
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobileAppTracker.onResume(this); 		// Used to track when Activity is Resumed
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobileAppTracker.onPause(this); 		// Used to track when Activity is Paused
	}

}
