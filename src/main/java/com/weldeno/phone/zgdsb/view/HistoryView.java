/*
 * Shows the history list under a title bar that has refresh and program-list buttons, and keeps a
 * cached copy of the list in SharedPreferences. At start it checks the network: when offline it
 * shows the cached JSON, and when online it first fetches an update time. Only if that time
 * differs from the saved one does it fetch the full list, save it together with that time, and
 * show it. Requests go through GetHistoryJsonTask one at a time, and a call made while a task is
 * running is dropped. Parsed items are bound to the ListView through a HistoryListAdapter.
 */
package com.weldeno.phone.zgdsb.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.utils.JSONHelper;
import com.utils.NetworkUtils;
import com.utils.Utils;
import com.weldeno.phone.zgdsb.MainActivity;
import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.data.HistoryItem;
import com.weldeno.phone.zgdsb.logic.NetConstants;
import com.weldeno.phone.zgdsb.logic.NetJson;
import com.weldeno.phone.zgdsb.model.HistoryListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryView extends LinearLayout {
	
	/**
	 * The update time saved with the last cached list, or null if none was saved. It is compared
	 * with the server's value to decide whether to fetch the list.
	 */
	private String latestHistoryUpdate;

	/**
	 * The update time from the latest check, held until the list request finishes so it can be
	 * saved along with the list.
	 */
	private String historyUpdateId;
	
	private ImageView TvHistory;

	private ImageView refreshBtn;

	/**
	 * Sent with each request and read back by the case labels in onPostExecute.
	 */
	private final int HISTORYUPDATE = 1;

	private final int HISTORY = 2;

	private MainActivity mMainActivity;
	
	private DownloadView mDownLoadView;

	/**
	 * True when the current check came from the refresh button. In that case an unchanged update
	 * time only shows a toast if a list is already on screen.
	 */
	private boolean isRefresh = false;

	private ListView historyLv;

	private ArrayList<HistoryItem> historyList;

	private Drawable refreshDrawable;

	private Drawable logoDrawable;
	
	private Drawable tvDrawable;

	/**
	 * Set by onPostExecute when a task ends, so that getJson() may start another task. getJson()
	 * clears it again.
	 */
	private boolean isUnLock;
	
	private GetHistoryJsonTask mGetHistoryJsonTask;
	
	/**
	 * Becomes true once the data array of a cached or downloaded list has been read, even if that
	 * array is empty.
	 */
	private boolean isShow = false;
	
	private SharedPreferences sharedPreferences;
	
	private ArrayList<HistoryRowView> rowViews;

	public HistoryView(MainActivity context, DownloadView view) {
		super(context);
		mMainActivity = context;
		mDownLoadView = view;
		View.inflate(context, R.layout.history, this);
		
		sharedPreferences = mMainActivity.getSharedPreferences(mMainActivity.getString(R.string.db_name), Context.MODE_PRIVATE);
		
		latestHistoryUpdate = sharedPreferences.getString("history_update_id", null);
		
		// The three drawables load inside an OutOfMemoryError catch, so any of them may stay null,
		// and the title images then receive null.
		try {
			logoDrawable = getResources().getDrawable(R.drawable.title_logo);
			refreshDrawable = getResources().getDrawable(R.drawable.refresh);
			tvDrawable = getResources().getDrawable(R.drawable.jiemudan);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		initTitle();
		initHistory();
		// Called last, after historyLv is set, because the offline path shows the cached list
		// right away.
		getHistoryUpdate();
	}

	private void initTitle() {
		ImageView logo = (ImageView) findViewById(R.id.history_title_logo);
		logo.setImageDrawable(logoDrawable);
		refreshBtn = (ImageView) findViewById(R.id.history_title_refresh);
		refreshBtn.setVisibility(View.VISIBLE);
		refreshBtn.setImageDrawable(refreshDrawable);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		TvHistory = (ImageView) findViewById(R.id.history_title_tv);
		TvHistory.setImageDrawable(tvDrawable);
		TvHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.jumpToJmd();
			}
		});
	}

	private void initHistory() {
		historyLv = (ListView) findViewById(R.id.history_lv);
	}

	/**
	 * Stores the network state in GlobalData; refresh() later reads that stored value instead of
	 * checking the network again.
	 */
	private void getHistoryUpdate() {
		isRefresh = false;
		if (NetworkUtils.isNetworkAvailable(mMainActivity)) {
			GlobalData.setNetState(true);
			getJson(NetConstants.HISTORYUPDATE, HISTORYUPDATE);
		} else {
			GlobalData.setNetState(false);
			showDatabase();
			Toast.makeText(mMainActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Relies on the network state saved at start, so a connection gained or lost since then is not
	 * noticed here.
	 */
	public void refresh() {
		isRefresh = true;
		if (GlobalData.getNetState()) {
			getJson(NetConstants.HISTORYUPDATE, HISTORYUPDATE);
		}else{
			Toast.makeText(mMainActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows the cached JSON if there is any. With no cache, it asks the server only if the network
	 * was available at start.
	 */
	private void showDatabase() {
		String historyJson = sharedPreferences.getString("history_json", null);
		if (!Utils.isEmpty(historyJson)) {
			showHistoryResult(JSONHelper.stringToJson(historyJson));
		} else {
			if(GlobalData.getNetState()){
				getJson(NetConstants.HISTORYUPDATE, HISTORYUPDATE);
			}
		}
	}

	private void showHistoryResult(JSONObject result) {
		try {
			// A missing data array throws a JSONException, which is logged and leaves the list as
			// it was. An empty array only shows a no-data toast, so the previous adapter stays.
			JSONArray data = result.getJSONArray("data");
			isShow = true;
			int historySize = data.length();
			if(historySize != 0){
				historyList = new ArrayList<HistoryItem>();
				for (int i = 0; i < historySize; i++) {
					if (i < historySize) {
						HistoryItem mHistoryItem = new HistoryItem(data.getJSONObject(i));
						historyList.add(mHistoryItem);
					}
				}
				HistoryListAdapter mHistoryListAdapter = new HistoryListAdapter(mMainActivity, historyList, mDownLoadView);
				historyLv.setAdapter(mHistoryListAdapter);
			}else{
				Toast.makeText(mMainActivity, R.string.no_data, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getJson(String url, int state) {
		// A new task starts only when none has run yet or the last one has finished; otherwise the
		// call does nothing.
		if (mGetHistoryJsonTask == null || isUnLock) {
			isUnLock = false;
			mGetHistoryJsonTask = new GetHistoryJsonTask();
			// The state code travels as a string in the second parameter, so HISTORY becomes "2",
			// and doInBackground parses it back.
			mGetHistoryJsonTask.execute(url, String.valueOf(state));
		}
	}
	
	protected class GetHistoryJsonTask extends AsyncTask<String, String, JSONObject> {
		int jsonState = 0;

		@Override
		protected JSONObject doInBackground(String... params) {
			// Any exception returns null, and onPostExecute then shows the load-failure toast.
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
			// Set before the switch so the HISTORY request after the update check is not dropped by
			// getJson().
			isUnLock = true;
			if (null != result) {
				try {
					JSONObject root = result.getJSONObject("root");
					switch (jsonState) {
					case HISTORYUPDATE:
						historyUpdateId = root.getString("updateTime");
						// For example, a saved "A" with a server value of "B" triggers the list
						// request. Equal values fall back to the cache; on a refresh with a list
						// already shown, they only produce a toast.
						if (!historyUpdateId.equals(latestHistoryUpdate)) {
							getJson(NetConstants.HISTORY, HISTORY);
						} else {
							if (isRefresh) {
								if (isShow) {
									Toast.makeText(mMainActivity, R.string.newest_content, Toast.LENGTH_SHORT).show();
								}else{
									showDatabase();
								}
							}else{
								showDatabase();
							}
						}
						break;
					case HISTORY:
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// historyUpdateId comes from the preceding update check. Saving it with
						// the JSON makes the next check match and reuse this cache.
						editor.putString("history_update_id",historyUpdateId);
						// The whole root object is stored as a string, which showDatabase() later
						// parses back into JSON.
						editor.putString("history_json", String.valueOf(root));
						editor.commit();
						showHistoryResult(root);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(mMainActivity, R.string.data_load_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Clears the drawables' callbacks so they no longer refer to the views that used them. This is
	 * not a View lifecycle method, so it runs only when the owner calls it.
	 */
	protected void onDestroy() {
		if (logoDrawable != null) logoDrawable.setCallback(null);
		if (refreshDrawable != null) refreshDrawable.setCallback(null);
		if (tvDrawable != null) tvDrawable.setCallback(null);
		System.gc();
	}
}
