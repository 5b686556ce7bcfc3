/*
 * Hosts three tabs (newest, download, history) from a bottom bar, and shows one tab's view at a
 * time inside a FrameLayout container. bottomState records which tab is shown. Each tab listener
 * first calls checkBottomItem to move the highlight, then swaps the view. The download view is
 * built in onCreate and handed to the newest and history views; the history view is built on first
 * use. The options menu reads the installed version name and starts VersionCheckTask, whose result
 * either opens an update dialog or shows a toast; the quit item and the back key both open the
 * exit dialog.
 */
package com.weldeno.phone.zgdsb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.utils.ExitApplication;
import com.utils.NetworkUtils;
import com.utils.task.ControlScheduler;
import com.weldeno.phone.zgdsb.logic.NetConstants;
import com.weldeno.phone.zgdsb.logic.NetJson;
import com.weldeno.phone.zgdsb.view.DownloadView;
import com.weldeno.phone.zgdsb.view.HistoryView;
import com.weldeno.phone.zgdsb.view.NewsestView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private FrameLayout container;// 主界面内容区容器
	private ImageButton newestImgbtn;// 底栏最新按钮
	private ImageButton downImgbtn;// 底栏下载按钮
	private ImageButton historyImgbtn;// 底栏历史按钮

	private Drawable newestUnselected;
	private Drawable newestSelected;

	private Drawable downUnselected;
	private Drawable downSelected;

	private Drawable historyUnselected;
	private Drawable historySelected;

	private static final int NEWEST = 0;// 最新状态
	private static final int DOWN = 1;// 下载状态
	private static final int HISTORY = 2;// 历史状态

	/**
	 * Holds NEWEST, DOWN or HISTORY; the listeners compare against it to ignore taps on the tab
	 * already shown, and checkBottomItem reads it to know which button to reset.
	 */
	private int bottomState;// 当前点击底栏视图

	/**
	 * Built in onCreate before the other two views, because NewsestView and HistoryView take it as
	 * a constructor argument.
	 */
	private DownloadView mDownLoadView;// 下载界面视图
	private NewsestView mNewsestView;// 最新界面视图
	private HistoryView mHistoryView;// 历史界面视图

	private VersionCheckTask mVersionCheckTask;
	
	/**
	 * latestVersion and latestUrl are filled by VersionCheckTask.onPostExecute; versionName is
	 * filled in onOptionsItemSelected before the task starts; createVersionCheckDialog reads all
	 * three.
	 */
	private String latestVersion;// 最新版本号
	private String latestUrl;// 下载网址
	private String versionName;// 当前版本号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.gridsum.mobiledissector.MobileAppTracker.initialize(this);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		ExitApplication.getInstance().addActivity(this);
		// If an OutOfMemoryError hits midway, the remaining drawables stay null, so those buttons
		// get a null background and onDestroy has to null-check each one.
		try {
			newestUnselected = getResources().getDrawable(R.drawable.main_newest_unselected);
			newestSelected = getResources().getDrawable(R.drawable.main_newest_selected);
			downUnselected = getResources().getDrawable(R.drawable.main_download_unselected);
			downSelected = getResources().getDrawable(R.drawable.main_download_selected);
			historyUnselected = getResources().getDrawable(R.drawable.main_history_unselected);
			historySelected = getResources().getDrawable(R.drawable.main_history_selected);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		container = (FrameLayout) findViewById(R.id.home_container);
		newestImgbtn = (ImageButton) findViewById(R.id.newest_item_iv);
		downImgbtn = (ImageButton) findViewById(R.id.down_item_iv);
		historyImgbtn = (ImageButton) findViewById(R.id.history_item_iv);
		newestImgbtn.setBackgroundDrawable(newestSelected);
		downImgbtn.setBackgroundDrawable(downUnselected);
		historyImgbtn.setBackgroundDrawable(historyUnselected);
		// NEWEST matches the selected newest background set above and the newest view added
		// below.
		bottomState = NEWEST;

		// 首次加载时，先显示最新视图
		mDownLoadView = new DownloadView(this);
		// init runs before the view is passed to NewsestView, so the newest view receives an
		// initialised download view.
		mDownLoadView.init();
		mNewsestView = new NewsestView(this, mDownLoadView);
		container.addView(mNewsestView);
	}

	@Override
	public void onResume() { // 程序对用户可见
		super.onResume();
		com.gridsum.mobiledissector.MobileAppTracker.onResume(this);
	}

	@Override
	public void onPause() { // 程序用户不可见
		super.onPause();
		com.gridsum.mobiledissector.MobileAppTracker.onPause(this);
	}

	// 下载
	public void downClickListener(View v) {
		// Re-tapping the current tab does nothing. Otherwise removeAllViews only detaches the old
		// view; it stays in its field and is reused with its state on the next switch.
		if (bottomState != DOWN) {
			checkBottomItem(DOWN);
			container.removeAllViews();
			if (mDownLoadView == null) {
				mDownLoadView = new DownloadView(this);
				mDownLoadView.init();
			}
			container.addView(mDownLoadView);
		}
	}

	// 最新
	public void newestClickListener(View v) {
		if (bottomState != NEWEST) {
			checkBottomItem(NEWEST);
			container.removeAllViews();
			// The newest view is built here only if the field is null; the history view further
			// down is built lazily the same way.
			if (mNewsestView == null) {
				mNewsestView = new NewsestView(this, mDownLoadView);
			}
			container.addView(mNewsestView);
		}
	}

	// 历史
	public void historyClickListener(View v) {
		if (bottomState != HISTORY) {
			checkBottomItem(HISTORY);
			container.removeAllViews();
			if (mHistoryView == null) {
				mHistoryView = new HistoryView(this, mDownLoadView);
			}
			container.addView(mHistoryView);
		}
	}

	// 改变底栏按钮样式
	private void checkBottomItem(int state) {
		// The first switch un-highlights the old tab using bottomState before it is overwritten.
		// Example: from NEWEST to HISTORY, the newest button goes unselected, the history button
		// goes selected, and bottomState becomes 2.
		switch (bottomState) {
		case NEWEST:
			newestImgbtn.setBackgroundDrawable(newestUnselected);
			break;
		case DOWN:
			downImgbtn.setBackgroundDrawable(downUnselected);
			break;
		case HISTORY:
			historyImgbtn.setBackgroundDrawable(historyUnselected);
			break;
		default:
			break;
		}

		switch (state) {
		case NEWEST:
			newestImgbtn.setBackgroundDrawable(newestSelected);
			break;
		case DOWN:
			downImgbtn.setBackgroundDrawable(downSelected);
			break;
		case HISTORY:
			historyImgbtn.setBackgroundDrawable(historySelected);
			break;
		default:
			break;
		}
		bottomState = state;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_check:
			try {
				PackageManager packageManager = getPackageManager();
				// The version name is read each time the check is chosen; if the lookup fails,
				// versionName keeps its earlier value, which is null on the first try, and
				// onPostExecute then shows nothing.
				PackageInfo packInfo = packageManager.getPackageInfo(	getPackageName(), 0);
				versionName = packInfo.versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				VersionCheckTask();
			} else {
				Toast.makeText(getApplicationContext(),	R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			return true;

		case R.id.menu_quit:
			appExitDialog().show();
			return true;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 检测版本号
	 */
	private void VersionCheckTask() {
		// An AsyncTask instance can execute only once, so a fresh task is made unless the previous
		// one is still running; this prevents parallel checks from repeated taps.
		if (mVersionCheckTask == null || mVersionCheckTask.getStatus() != AsyncTask.Status.RUNNING) {
			mVersionCheckTask = new VersionCheckTask();
			mVersionCheckTask.execute(NetConstants.VERSION);
		}
	}

	private Dialog createVersionCheckDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.version_prompt));
		builder.setMessage(getString(R.string.current_version) + versionName + "\n"
						+ getString(R.string.latest_version) + latestVersion + "\n"
						+ getString(R.string.version_message));

		// The message has already shown latestVersion; the positive button opens latestUrl from
		// the same response.
		builder.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				browser(latestUrl);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * 浏览器打开网址
	 * @param url 网址
	 */
	@Override
	public void browser(String url) {
		// ACTION_VIEW with the parsed URI leaves it to the system to pick an app that can open the
		// address.
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(viewIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never finishes this activity directly; it always asks for confirmation through the
		// exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			appExitDialog().show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected Dialog appExitDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.exit_prompt));
		builder.setMessage(getString(R.string.exit_message));

		builder.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Scheduled tasks are removed first, then every activity registered with
				// ExitApplication is closed, and finally the process is ended.
				ControlScheduler.removeAll();
				ExitApplication.getInstance().exit();
				System.exit(0);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	protected void onDestroy() {// 解除图片回调
		// Detaching callbacks stops the drawables from holding references to their buttons; the
		// null checks cover drawables that failed to load in onCreate.
		if (newestUnselected != null) newestUnselected.setCallback(null);
		if (newestSelected != null) newestSelected.setCallback(null);
		if (downUnselected != null) downUnselected.setCallback(null);
		if (downSelected != null) downSelected.setCallback(null);
		if (historyUnselected != null) historyUnselected.setCallback(null);
		if (historySelected != null) historySelected.setCallback(null);

		System.gc();
		super.onDestroy();
	}

	protected class VersionCheckTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// Any exception is only printed, leaving json null, so onPostExecute shows the
				// data_load_fail toast.
				json = NetJson.getJson(params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				try {
					// Expects root.versionData to be an array. The loop does not stop at a match,
					// so if several entries have index "1", the last one sets latestVersion and
					// latestUrl.
					JSONArray jsonArray = result.getJSONObject("root").getJSONArray("versionData");
					for (int i = 0; i < jsonArray.length(); i++) {
						if (jsonArray.getJSONObject(i).getString("index")
								.equals("1")) {
							latestVersion = jsonArray.getJSONObject(i).getString(
									"version");
							latestUrl = jsonArray.getJSONObject(i).getString(
									"downloadUrl");
						}
					}
					// When versionName is null, neither the dialog nor the toast appears.
					if (versionName != null) {
						// Plain string comparison, not numeric: "1.2" vs "1.10" counts as
						// different and shows the dialog. If no entry has index "1", latestVersion
						// keeps its earlier value, and while that is null no update is offered.
						if (latestVersion != null && !versionName.equals(latestVersion)) {
							createVersionCheckDialog().show();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.new_version, Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e) {
					Log.e("VersionInfo", "Exception", e);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.data_load_fail, Toast.LENGTH_SHORT).show();
			}
		};
	}

}
