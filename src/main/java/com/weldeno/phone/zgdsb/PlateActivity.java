/*
 * Loads one issue, whose id is read from GlobalData, and records in GlobalData whether it came
 * from the cache (read state true) or from the network (read state false, net state true). Both
 * paths end in showData. showData flattens root.indexData into a page list and an article list,
 * publishes the news directory and article list to GlobalData, then reveals the toggle button and
 * fills the page map. The state and index fields remember which of the two center views is showing
 * and which page is current, so returning to the map restores the title and the page counter.
 */
package com.weldeno.phone.zgdsb;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.ExitApplication;
import com.utils.JSONHelper;
import com.utils.NetworkUtils;
import com.utils.RestClient;
import com.utils.Utils;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.data.PlateItem;
import com.weldeno.phone.zgdsb.data.WebItem;
import com.weldeno.phone.zgdsb.logic.NetConstants;
import com.weldeno.phone.zgdsb.logic.NetJson;
import com.weldeno.phone.zgdsb.view.PlateListView;
import com.weldeno.phone.zgdsb.view.PlateMapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版面界面Activity，负责视图切换
 * Screen for one issue. Data comes from a cached data.json if present, otherwise from the
 * network. The center area toggles between the page map view and the content list view.
 */
public class PlateActivity extends BaseActivity {

	private TextView titleContent;// 中间文本信息，内容导航或是版面信息
	private TextView titlePage;// 右边数字信息，第几版
	private ImageView changeIv;// 右边切换图片，内容导航或是版面导航
	private LinearLayout centerLl;// 中间容器
	private PlateMapView mPlateMapView;// 版面导航视图
	protected PlateListView mPlateListView;// 内容导航视图

	private GetJsonTask mGetJsonTask;
	private File file;
	private String id;// 期号
	private String newsDir;// 新闻图片存放目录
	private String pageDir;// 版面图片存放目录
	private int plateSum;// 版面总数

	private JSONArray indexData;// json版面、文章信息

	private ArrayList<PlateItem> mPlateList;// 版面列表
	private ArrayList<WebItem> mWebList;// 文章列表

	private String issue;

	private Drawable catalogDrawable;// 内容切换按钮图片
	private Drawable plateDrawable;// 版面切换按钮图片
	private Drawable previousDrawable; // 往前按钮图片
	private Drawable tvDrawable;// 电视按钮图片

	/**
	 * MAP and LIST are instance ints rather than constants; state starts at MAP because the map
	 * view is the first child added in initView.
	 */
	private int state = 0;// 当前视图状态
	private int MAP = 0;// 版面视图状态量
	private int LIST = 1;// 内容视图状态量
	/**
	 * The page last passed to showArtical; used to restore the title when switching back from the
	 * list.
	 */
	private int index;// 当前文章索引

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.gridsum.mobiledissector.MobileAppTracker.initialize(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plate_read);
		ExitApplication.getInstance().addActivity(this);
		// If an OutOfMemoryError occurs, the later drawables stay null; onDestroy null-checks each
		// one.
		try {
			previousDrawable = getResources().getDrawable(R.drawable.previous);
			catalogDrawable = getResources().getDrawable(R.drawable.catalog);
			plateDrawable = getResources().getDrawable(R.drawable.plate);
			tvDrawable = getResources().getDrawable(R.drawable.jiemudan);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// Must run before any data loading, because showData writes to titleContent, titlePage,
		// changeIv and mPlateMapView.
		initView();

		id = GlobalData.getId();
		if (!Utils.isEmpty(id)) {
			// The cached file sits under the download root at <id>/json/data.json; its existence
			// alone picks the cache path.
			String fileName = DOWNLOAD_ROOT_CATALOG + id + "/" + "json/data.json";
			file = new File(fileName);
			if (file.exists()) {// 该期有缓存数据，读取缓存数据
				GlobalData.setReadState(true);
				getLocalData();
				
			} else {
				GlobalData.setReadState(false);
				getNetData();// 先判断是否有相应id的json数据，没有便联网请求
			}
		} else {
			// Without an id nothing loads, and the toggle button stays hidden.
			Toast.makeText(getApplicationContext(), R.string.no_id, Toast.LENGTH_SHORT).show();
		}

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

	private void initView() {
		titleContent = (TextView) findViewById(R.id.plate_title_content);
		titlePage = (TextView) findViewById(R.id.plate_title_page);
		ImageView previousIv = (ImageView) findViewById(R.id.plate_title_back);
		ImageView plateTv = (ImageView) findViewById(R.id.plate_title_tv);

		previousIv.setImageDrawable(previousDrawable);
		plateTv.setImageDrawable(tvDrawable);

		previousIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		plateTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToJmd();
			}
		});

		changeIv = (ImageView) findViewById(R.id.plate_title_change);
		changeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list view is built and filled on the first switch to it, then reused on
				// later switches.
				if (state == MAP) {
					// 显示内容导航
					titleContent.setText(R.string.catalog);
					titlePage.setVisibility(View.GONE);
					if (mPlateListView == null) {
						mPlateListView = new PlateListView(PlateActivity.this);
						mPlateListView.showData(mPlateList, pageDir);
					}
					centerLl.removeAllViewsInLayout();
					centerLl.addView(mPlateListView);
					state = LIST;
					changeIv.setImageDrawable(plateDrawable);
				} else {
					// 显示版面导航
					showArtical(index);
					centerLl.removeAllViewsInLayout();
					centerLl.addView(mPlateMapView);
					state = MAP;
					changeIv.setImageDrawable(catalogDrawable);
				}
			}
		});
		// Hidden and disabled until showTitle runs after a successful parse, so the list cannot be
		// opened before mPlateList exists.
		changeIv.setClickable(false);
		changeIv.setVisibility(View.INVISIBLE);

		centerLl = (LinearLayout) findViewById(R.id.plate_read_ll);
		mPlateMapView = new PlateMapView(this);
		centerLl.addView(mPlateMapView);
	}

	private void showTitle() {
		changeIv.setClickable(true);
		changeIv.setVisibility(View.VISIBLE);
		changeIv.setImageDrawable(catalogDrawable);
		// Needs at least one page in mPlateList, since it reads the first page's version.
		showArtical(0);
	}

	private void showView() {
		mPlateMapView.showData(mPlateList, pageDir);
	}

	/**
	 * 从文件中获取json数据
	 */
	private void getLocalData() {
		try {
			InputStream reader = new FileInputStream(file);
			// The whole file is read into one string before parsing; IO failures are only printed,
			// and nothing is shown.
			String data = RestClient.convertStreamToString(reader);
			reader.close();
			if (data != null) {
				JSONObject dateJson = JSONHelper.stringToJson(data);
				showData(dateJson);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网络获取json数据
	 */
	private void getNetData() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			GlobalData.setNetState(true);
			// Any earlier task reference is dropped and a new task is made, because an AsyncTask
			// runs only once.
			if (mGetJsonTask != null) {
				mGetJsonTask = null;
			}
			mGetJsonTask = new GetJsonTask();
			// The issue's JSON is fetched from BASEURL followed by the id and then /data.json.
			mGetJsonTask.execute(NetConstants.BASEURL + id+ "/data.json");
		} else {
			Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
		}

	}

	private void showData(JSONObject result) {
		try {
			JSONObject root = result.getJSONObject("root");
			// id is replaced by the value in the JSON; optString yields an empty string when a key
			// is absent.
			id = root.optString("id");
			issue = root.optString("issue");
			pageDir = root.optString("pageDir");
			newsDir = root.optString("newsVDir");
			indexData = root.optJSONArray("indexData");

			mPlateList = new ArrayList<PlateItem>();
			mWebList = new ArrayList<WebItem>();

			// Flattens three levels. Each indexData entry has pageData, and each page becomes a
			// PlateItem. Each page's newsData entries become WebItems tagged with that page's
			// version. Example: two entries with 4 pages each give 8 plates, so plateSum is 8.
			int indexLength = indexData.length();//newspaper length
			for (int i = 0; i < indexLength; i++) {
				JSONArray pageData = indexData.getJSONObject(i).optJSONArray("pageData");
				int pageLength = pageData.length();
				for (int j = 0; j < pageLength; j++) {
					PlateItem mPlateItem = new PlateItem(pageData.getJSONObject(j));
					mPlateList.add(mPlateItem);

					String version = mPlateItem.version;
					JSONArray newsData = pageData.getJSONObject(j).optJSONArray("newsData");
					int newsSize = newsData.length();
					for (int k = 0; k < newsSize; k++) {
						WebItem mWebItem = new WebItem(version, newsData.getJSONObject(k));
						mWebList.add(mWebItem);
					}
				}
			}
			// Set only after the loops finish, so a JSONException partway leaves GlobalData
			// unchanged.
			GlobalData.setNewsDir(newsDir);
			GlobalData.setWebList(mWebList);
			plateSum = mPlateList.size();
			// showTitle first reveals the toggle and shows page 1; showView then hands the pages
			// to the map view.
			showTitle();
			showView();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.data_load_fail, Toast.LENGTH_SHORT).show();
		} 

	}

	public void showArtical(int index) {
		this.index = index;
		titleContent.setText(mPlateList.get(index).version);
		// index + 1 is added as numbers before the string is joined: index 2 of 8 pages shows
		// "3/8".
		titlePage.setText(index + 1 + "/" + plateSum);
		titlePage.setVisibility(View.VISIBLE);
	}

	/**
	 * 结束掉当前Activity
	 */
	protected void finishActivity() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back press, with repeat count 0, closes the screen; any other key returns
		// false without going to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishActivity();
			result = true;
		}
		return result;
	}

	@Override
	protected void onDestroy() {// 解除图片回调并销毁视图
		if (catalogDrawable != null) catalogDrawable.setCallback(null);
		if (plateDrawable != null) plateDrawable.setCallback(null);
		if (previousDrawable != null) previousDrawable.setCallback(null);
		if (tvDrawable != null) tvDrawable.setCallback(null);
		// Both center views are released here, the list view only if it was ever built.
		if (mPlateMapView != null) {
			mPlateMapView.destroy();
		}
		if (mPlateListView != null) {
			mPlateListView.destroy();
		}

		System.gc();
		super.onDestroy();
	}

	protected class GetJsonTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// Exceptions are printed and json stays null, which onPostExecute reports as a
				// network error toast.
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
				showData(result);
			} else {
				Toast.makeText(getApplicationContext(), R.string.global_network_error_title, Toast.LENGTH_SHORT).show();
			}
		};
	}
}
