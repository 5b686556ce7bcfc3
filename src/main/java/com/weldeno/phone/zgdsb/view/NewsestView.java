/*
 * Builds the headline tab: a title bar of action icons above a center area that shows the latest
 * issue's date and cover. At creation it checks the network; when online, a background task
 * fetches an update marker and compares it with the one saved in shared preferences. The full
 * issue json is fetched and saved only when the markers differ; otherwise, or when offline, the
 * saved json is shown. showHomeResult stores the issue's id, issue, cover and zip fields, which
 * readPaper and down then use. getJson starts a task only when none has been made yet or the last
 * one has finished.
 */
package com.weldeno.phone.zgdsb.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.JSONHelper;
import com.utils.NetworkUtils;
import com.utils.Utils;
import com.utils.task.TaskUtils;
import com.utils.view.DelayImageView;
import com.weldeno.phone.zgdsb.MainActivity;
import com.weldeno.phone.zgdsb.PlateActivity;
import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.data.DownTaskItem;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.db.DBHelp;
import com.weldeno.phone.zgdsb.db.DatabaseService;
import com.weldeno.phone.zgdsb.logic.NetConstants;
import com.weldeno.phone.zgdsb.logic.NetJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条Tab
 */
public class NewsestView extends LinearLayout {
	private String latestHomeUpdate;// 上次HOME请求成功后的json中的updateID

	/**
	 * Most recent fetch task; it stays non-null after the first request, so getJson relies on
	 * isUnLock to know whether it has finished.
	 */
	private GetNewestJsonTask mGetNewestJsonTask;
	private DatabaseService mDatabaseService;// 数据库类
	private SharedPreferences sharedPreferences;// 当前版本对应数据
	
	/**
	 * Loaded once in the constructor; any of these may stay null if loading ran out of memory,
	 * which is why onDestroy checks each one.
	 */
	private Drawable logoDrawable;
	private Drawable downDrawable;
	private Drawable tvDrawable;
	private Drawable helpDrawable;
	private Drawable refreshDrawable;
	private Drawable newsImgBg;

	private ImageView newestTV,newestDown,aboutIv,refreshBtn;
	private TextView newestDate;
	private DelayImageView newestImg;
	private LinearLayout centerll;
	
	private MainActivity mMainActivity;
	private DownloadView mDownloadView;
	/**
	 * Fields of the issue last shown, set by showHomeResult; homeUpdateId instead holds the
	 * updateTime from the latest update check.
	 */
	private String id, issue, imgUrl, zipUrl, homeUpdateId;
	/**
	 * Request kinds passed as the task's second parameter and read back by the case labels in
	 * onPostExecute.
	 */
	private final int HOMEUPDATE = 1, HOME = 2;
	/**
	 * isRefresh marks a user refresh, isShow that an issue has been shown, and isUnLock that the
	 * last task has finished; isData, isSize and isImageShow control when the cover loads.
	 */
	private boolean isRefresh = false, isShow = false, isUnLock = false, isData = false, isSize = false, isImageShow = false;
	private DownTaskItem task;
	
	public NewsestView(MainActivity context, DownloadView mView) {
		super(context);
		mMainActivity = context;
		mDownloadView = mView;
		View.inflate(context, R.layout.newest, this);
		mDatabaseService = new DatabaseService(mMainActivity);
		// This preferences file holds home_update_id and home_json, written together in
		// onPostExecute.
		sharedPreferences = mMainActivity.getSharedPreferences(mMainActivity.getString(R.string.db_name), Context.MODE_PRIVATE);
		latestHomeUpdate = sharedPreferences.getString("home_update_id", null);
		try {
			logoDrawable = getResources().getDrawable(R.drawable.title_logo);
			downDrawable = getResources().getDrawable(R.drawable.xiazai);
			tvDrawable = getResources().getDrawable(R.drawable.jiemudan);
			helpDrawable = getResources().getDrawable(R.drawable.help);
			refreshDrawable = getResources().getDrawable(R.drawable.refresh);
			newsImgBg = getResources().getDrawable(R.drawable.home_newest_center_img_bg);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		// initTitle and initHome must run before getHomeUpdate, because an offline start shows
		// saved data at once through the views they look up.
		initTitle();
		initHome();
		getHomeUpdate();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		ImageView logo = (ImageView)findViewById(R.id.newest_title_logo);
		logo.setImageDrawable(logoDrawable);
		
		newestTV = (ImageView)findViewById(R.id.newest_title_tv);
		newestDown = (ImageView)findViewById(R.id.newest_title_down);
		aboutIv = (ImageView)findViewById(R.id.newest_title_about);
		newestTV.setImageDrawable(tvDrawable);
		newestDown.setImageDrawable(downDrawable);
		aboutIv.setImageDrawable(helpDrawable);

		// Hidden until an issue is known; syncDownBtn and down decide its visibility later.
		newestDown.setVisibility(View.INVISIBLE);

		refreshBtn = (ImageView)findViewById(R.id.newest_title_refresh);
		refreshBtn.setBackgroundDrawable(refreshDrawable);
		refreshBtn.setClickable(true);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		
		newestDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				down();
			}
		});
		
		aboutIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.aboutDialog();
			}
		});
		
		newestTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMainActivity.jumpToJmd();
			}
		});
		
	}

	/**
	 * 初始化中心区
	 */
	private void initHome() {
		newestDate = (TextView)findViewById(R.id.newest_date);
		newestImg = (DelayImageView)findViewById(R.id.newest_cover);
		centerll = (LinearLayout)findViewById(R.id.newest_center_ll);
		// 布局完成后按中心区高度设置背景，并在数据已到时加载封面
		ViewTreeObserver viewTreeObserver = centerll.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Removed first so the size setup and cover check run only on the first layout
				// pass.
				centerll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int height = centerll.getMeasuredHeight();
				// The background height is the measured center height minus the status bar height;
				// for example, a 900 px center with a 50 px status bar gives 850.
				newestImg.setBackgroundImage(newsImgBg, height - GlobalData.getStatusBarHeight(), 10);
				isSize = true;
				// The cover loads only when both the layout size and the issue data are known.
				// Whichever arrives second triggers the load, and isImageShow keeps it to a
				// single load.
				if(isData && !isImageShow) {
					isImageShow = true;
					newestImg.loadImage(mMainActivity, null, imgUrl, false);
        		}
			}
		});
		
		centerll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				readPaper();
			}
		});
	}

	/**
	 * 得到最新刊数据
	 */
	private void getHomeUpdate() {
		// A start-up load, not a user refresh, so a matching marker shows the saved issue with no
		// toast.
		isRefresh = false;
		if (NetworkUtils.isNetworkAvailable(mMainActivity)) {
			// The result is cached in GlobalData, and refresh reads it instead of checking the
			// network again.
			GlobalData.setNetState(true);// 表示网络状态
			// 获得最新一刊更新时间json
			getJson(NetConstants.HOMEUPDATE, HOMEUPDATE);
		} else {
			GlobalData.setNetState(false);// 表示网络状态
			showDatabase();
			Toast.makeText(mMainActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Marks the fetch as user-triggered; if the marker still matches and an issue is already
		// shown, onPostExecute answers with a toast instead of reloading.
		isRefresh = true;
		syncDownBtn();
		// Uses the state saved at start-up, so after an offline start a refresh only shows the
		// toast.
		if(GlobalData.getNetState()) {
			getJson(NetConstants.HOMEUPDATE, HOMEUPDATE);
		} else {
			Toast.makeText(mMainActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示本地保存的最近一刊的数据
	 */
	private void showDatabase() {
		String homeJson = sharedPreferences.getString("home_json", null);
		// Saved json takes priority; the update check starts only when nothing was saved and the
		// network was up.
		if (!Utils.isEmpty(homeJson)) {
			showHomeResult(JSONHelper.stringToJson(homeJson));
		} else if(GlobalData.getNetState()) {
			// 获取最新一刊更新时间
			getJson(NetConstants.HOMEUPDATE, HOMEUPDATE);
		}
	}
	
	/**
	 * 显示最新一刊
	 * 
	 * @param jsonResult
	 * json数据
	 */
	private void showHomeResult(JSONObject jsonResult) {
		isShow = true;
		// optString returns an empty string for a missing key, so partial json still displays, and
		// readPaper then ignores the blank id.
		id = jsonResult.optString("id");
		issue = jsonResult.optString("issue");
		imgUrl = jsonResult.optString("cover");
		zipUrl = jsonResult.optString("zip");
		String tvUrl = jsonResult.optString("program");
		GlobalData.setJmdUrl(tvUrl);//设置节目单地址
		// Runs after id is set, so the icon reflects the issue being shown.
		syncDownBtn();
		
		newestDate.setText(issue);

		isData = true;
		// Same two-flag rule as in onGlobalLayout: the cover loads here only if the layout has
		// already been measured. Each issue shown gets its own load.
		isImageShow = false;
		if (isSize) {
			isImageShow = true;
			newestImg.loadImage(mMainActivity, null, imgUrl, false);
		}
	}

	/**
	 * 同步下载按钮
	 */
	public void syncDownBtn() {
		// 通过id判断是否已下载
		if (mDatabaseService.isExistByID(id, DBHelp.downloadTaskTableName)) {
			newestDown.setVisibility(View.INVISIBLE);
		} else {
			newestDown.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 阅读报纸
	 */
	public void readPaper() {
		// Does nothing until an issue with an id has been shown.
		if (!Utils.isEmpty(id)) {
			// The plate screen gets the issue id from GlobalData rather than from the intent.
			GlobalData.setId(id);
			Intent intent = new Intent(mMainActivity, PlateActivity.class);
			mMainActivity.startActivity(intent);
			mMainActivity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	}
	
	/**
	 * 下载zip
	 */
	public void down() {
		// The zip url serves as both the name and the url; the catalog comes from the id and the
		// file name from the url.
		task = new DownTaskItem();
		task.setId(id);
		task.setIssueDate(issue);
		task.setName(zipUrl);
		task.setUrl(zipUrl);
		task.setCoverUrl(imgUrl);
		task.setState(DownTaskItem.PLAY);
		task.setCatalog(TaskUtils.getDownloadCatalog(task.getId()));
		task.setFileName(TaskUtils.getDownloadingFileName(task.getUrl()));
		// 提示下载任务添加
		Toast.makeText(mMainActivity, issue + mMainActivity.getString(R.string.add_download), Toast.LENGTH_SHORT).show();
		// The task is saved to the database before the download view gets it, and the icon is
		// hidden so this issue can't be queued again from here.
		mDatabaseService.addDownloadTask(task);
		newestDown.setVisibility(View.INVISIBLE);
		mDownloadView.addDownView(task);
	}

	/**
	 * 获取JSON任务
	 * 
	 * @param url
	 * 请求地址
	 * @param state
	 * 请求状态
	 */
	private void getJson(String url, int state) {
		// 判断上一次操作是否完成
		if (mGetNewestJsonTask == null || isUnLock) {
			// Cleared as the task starts, so later calls are dropped until onPostExecute sets it
			// again.
			isUnLock = false;
			mGetNewestJsonTask = new GetNewestJsonTask();
			// The request kind travels as a string and is parsed back in doInBackground.
			mGetNewestJsonTask.execute(url, String.valueOf(state));
		}
	}

	/**
	 * 取得HOME Json数据
	 */
	protected class GetNewestJsonTask extends AsyncTask<String, String, JSONObject> {
		/**
		 * Parsed only after the fetch returns, so it stays 0 if the fetch throws.
		 */
		int jsonState = 0;

		@Override
		protected JSONObject doInBackground(String... params) {
			// Any exception leaves json null, and onPostExecute reports that with a network error
			// toast.
			JSONObject json = null;
			try {
				json = NetJson.getJson(params[0]);
				jsonState = Integer.parseInt(params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Set first so that getJson does not drop the HOME request the update check starts.
			isUnLock = true;
			if (result != null) {
				try {
					// Both replies nest their data under root; a missing root or updateTime throws
					// and is only logged, so nothing is shown.
					JSONObject root = result.getJSONObject("root");
					switch (jsonState) {
					case HOMEUPDATE:// 判断最新是否发生变化
						homeUpdateId = root.getString("updateTime");
						// Any marker that differs from the saved one triggers the full fetch,
						// including when none was saved: a saved null never equals the fetched
						// string.
						if (!homeUpdateId.equals(latestHomeUpdate)) {// 不匹配
							getJson(NetConstants.HOME, HOME);
						} else {// 匹配
							// With a matching marker, only a refresh with an issue already on
							// screen gets the up-to-date toast; every other case shows the saved
							// json.
							if (isRefresh) {
								if (isShow) {
									Toast.makeText(mMainActivity, R.string.newest_content, Toast.LENGTH_SHORT).show();
								} else {
									showDatabase();
								}
							} else {
								showDatabase();
							}
						}
						break;
					case HOME:// 得到最新一刊信息
						// 保存得到的首页数据
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// homeUpdateId comes from the update check that started this request,
						// so the saved id and json belong to the same update.
						editor.putString("home_update_id", homeUpdateId);
						editor.putString("home_json", String.valueOf(root));
						// commit writes synchronously, so the marker and json are stored before
						// the issue is displayed.
						editor.commit();
						showHomeResult(root);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(mMainActivity, R.string.global_network_error_title, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 释放资源
	 */
	protected void onDestroy() {
		// Clearing the callbacks stops the drawables from holding references to the views they
		// were set on.
		if (logoDrawable != null) logoDrawable.setCallback(null);
		if (refreshDrawable != null) refreshDrawable.setCallback(null);
		if (newsImgBg != null) newsImgBg.setCallback(null);
		if (downDrawable != null) downDrawable.setCallback(null);
		if (tvDrawable != null) tvDrawable.setCallback(null);
		if (helpDrawable != null) helpDrawable.setCallback(null);
		System.gc();
	}
}
