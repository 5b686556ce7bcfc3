/*
 * Shows one page of a paged plate list as an image with clickable hotspots, and lets the user move
 * between pages with buttons, a seek bar or horizontal swipes. The constructor only inflates the
 * layout and leaves every control disabled, so showData must be called before any navigation
 * works. Every page change goes through showView, which updates button states, tells PlateActivity
 * the new index and loads that page's hotspot JSON. The JSON comes from the download folder when
 * content is downloaded, or otherwise from a network request on App.poolExecutor whose result
 * reaches mHandler. destroy releases the drawables and the hotspot view.
 */
package com.weldeno.phone.zgdsb.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.utils.JSONHelper;
import com.utils.RestClient;
import com.utils.task.App;
import com.utils.view.HotspotImageView;
import com.weldeno.phone.zgdsb.BaseActivity;
import com.weldeno.phone.zgdsb.PlateActivity;
import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.WebReadActivity;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.data.PlateItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class PlateMapView extends FrameLayout {
	private Button backBtn, nextBtn;
	private Drawable back, next, backFocus, nextFocus, plateimgbg;
	private HotspotImageView mHotspotImageView;
	/**
	 * mTouchSlop separates a tap from a swipe; index is the zero-based current page and sum is the
	 * page count.
	 */
	private int mTouchSlop, index, sum;
	private ArrayList<PlateItem> mPlateList;
	private SeekBar seekBar;
	private PlateActivity mPlateActivity;
	private PopupWindow mPopupWindow;
	private TextView progress_text;
	private String pageDir;
	private GetJsonTask mGetJsonTask;
	/**
	 * Message 0 hides the page-number popup, sent with a 1000 ms delay so the popup stays up for a
	 * second after the user stops moving.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	public PlateMapView(PlateActivity context) {
		super(context);
		this.mPlateActivity = context;
		LayoutInflater.from(context).inflate(R.layout.plate_map, this, true);
		backBtn = (Button) findViewById(R.id.plate_back_btn);
		nextBtn = (Button) findViewById(R.id.plate_next_btn);
		seekBar = (SeekBar) findViewById(R.id.plate_progress);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHotspotImageView = (HotspotImageView) findViewById(R.id.hotspot_imageView);
		// If memory runs out, some drawables stay null, which is why destroy checks each one
		// before use.
		try {
			back = this.getResources().getDrawable(R.drawable.read_back);
			next = this.getResources().getDrawable(R.drawable.read_next);
			backFocus = this.getResources().getDrawable(R.drawable.read_back_unfocus);
			nextFocus = this.getResources().getDrawable(R.drawable.read_next_unfocus);
			plateimgbg = this.getResources().getDrawable(R.drawable.plate_center_bg);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// Until showData runs, both buttons are unclickable and use the inactive drawables.
		backBtn.setClickable(false);
		nextBtn.setClickable(false);
		seekBar.setEnabled(false);
		backBtn.setBackgroundDrawable(backFocus);
		nextBtn.setBackgroundDrawable(nextFocus);
		seekBar.setProgress(0);
		// The image's size is only known after layout, so the background is set here; the listener
		// removes itself so this runs once.
		ViewTreeObserver viewTreeObserver = mHotspotImageView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				mHotspotImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int height = mHotspotImageView.getMeasuredHeight();
				int width = mHotspotImageView.getMeasuredWidth();
				mHotspotImageView.setBackgroundImage(plateimgbg, width, height);
			}
		});
	}

	/**
	 * index is not reset, so the first JSON loaded is for the current index, which is 0 on the
	 * first call. With 5 items the seek bar range is 0 to 4 and next is enabled; with 1 item the
	 * range is 0 to 0 and next stays disabled.
	 */
	public void showData(ArrayList<PlateItem> mPlateList, String pageDir) {
		this.mPlateList = mPlateList;
		this.pageDir = pageDir;
		sum = mPlateList.size();
		if (sum > 1) {
			nextBtn.setClickable(true);
			nextBtn.setBackgroundDrawable(next);
		}
		seekBar.setEnabled(true);
		seekBar.setMax(sum - 1);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// Releasing on the same page only schedules the popup to hide, while a new page
				// goes through showView, which schedules it too.
				if (index != progress) {
					index = progress;
					showView();
				} else {
					handler.sendEmptyMessageDelayed(0, 1000);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mPopupWindow == null) {
					initPopWindow();
				}

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mPopupWindow == null) {
					initPopWindow();
				}
				// Progress is zero-based, so seek bar position 0 is shown as page 1.
				int pro = progress + 1;
				progress_text.setText("\u7b2c" + pro + "\u9875");
				// The popup is created by initPopWindow, which also sets progress_text, so it must
				// run before the text is set.
				mPopupWindow.showAtLocation((View) findViewById(R.id.plate_bottom), Gravity.LEFT | Gravity.BOTTOM, 180, 120);
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveLeft();
			}
		});
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveRight();
			}
		});
		mHotspotImageView.setOnHotClickListener(new HotspotImageView.OnHotClickListener() {
			@Override
			public void onClick(HotspotImageView hotspotImageView, String url) {
				jumpToWebView(url);
			}
		});
		mHotspotImageView.setOnMoveChangeListener(new HotspotImageView.OnMoveChangeListener() {
			@Override
			public void onStartTrackingTouch(HotspotImageView hotspotImageView) {

			}

			@Override
			public void onStopTrackingTouch(HotspotImageView hotspot, int move) {
				// A positive move is a swipe to the previous page. For example, with a slop of 16,
				// a move of 40 calls moveLeft, -40 calls moveRight, and 10 counts as a tap that
				// reveals all hotspots.
				if (Math.abs(move) <= mTouchSlop) {
					mHotspotImageView.showAllHotspot();
				} else if (move > mTouchSlop) {
					moveLeft();
				} else if (move < -mTouchSlop) {
					moveRight();
				}
			}
		});
		getData(mPlateList.get(index).json);
	}

	/**
	 * setProgress fires onProgressChanged, so button and swipe navigation also show the
	 * page-number popup.
	 */
	protected void moveLeft() {
		if (index > 0) {
			index--;
			seekBar.setProgress(index);
			showView();
		}
	}

	protected void moveRight() {
		if (index < mPlateList.size() - 1) {
			index++;
			seekBar.setProgress(index);
			showView();
		}
	}

	private void showView() {
		handler.sendEmptyMessageDelayed(0, 1000);
		if (index < 1) {
			backBtn.setClickable(false);
			backBtn.setBackgroundDrawable(backFocus);
		} else {
			backBtn.setClickable(true);
			backBtn.setBackgroundDrawable(back);
		}
		// next is disabled only on the last page. With 5 pages, index 4 is greater than 3 and
		// disables it, while index 3 keeps it enabled.
		if (index > mPlateList.size() - 2) {
			nextBtn.setClickable(false);
			nextBtn.setBackgroundDrawable(nextFocus);
		} else {
			nextBtn.setClickable(true);
			nextBtn.setBackgroundDrawable(next);
		}
		// Resets the image before loading the new page's hotspots.
		mHotspotImageView.initData();
		mHotspotImageView.initImgState();
		mPlateActivity.showArtical(index);
		getData(mPlateList.get(index).json);
	}

	private void initPopWindow() {
		if (mPopupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) mPlateActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = mLayoutInflater.inflate(R.layout.plate_popwind, null);
			mPopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			progress_text = (TextView) popupView.findViewById(R.id.pop_text);
		}
	}

	protected void jumpToWebView(String url) {
		GlobalData.setWebUrl(url);
		Intent intent = new Intent(mPlateActivity, WebReadActivity.class);
		mPlateActivity.startActivity(intent);
		mPlateActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Downloaded content takes priority. Without it, a request is made only while the network is
	 * up, so offline pages get no hotspots.
	 */
	private void getData(String jsonName) {
		if (GlobalData.isExistByDown()) {
			getLocal(jsonName);
		} else {
			if (GlobalData.getNetState()) {
				if (mGetJsonTask != null) {
					mGetJsonTask = null;
				}
				// The request URL is pageDir followed by the page's JSON name.
				mGetJsonTask = new GetJsonTask(pageDir + jsonName);
				App.poolExecutor.execute(mGetJsonTask);
			}
		}
	}

	/**
	 * Runs off the main thread and hands the response to mHandler. On failure it sends message 1,
	 * which mHandler ignores.
	 */
	protected class GetJsonTask implements Runnable {
		private String url;

		public GetJsonTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				String jsonData = getJson(url);
				Message msg = handler.obtainMessage(0, jsonData);
				mHandler.sendMessage(msg);
			} catch (Exception e1) {
				e1.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}

		}

	}

	/**
	 * Handles results on the thread that created the view. A null response body leaves the current
	 * hotspots unchanged.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String result = (String) msg.obj;
				if (result != null) {
					mHotspotImageView.showHotView(JSONHelper.stringToJson(result));
				}
				break;

			default:
				break;
			}
		}

	};

	private void getLocal(String jsonName) {
		// The local path is the download root, then the content id, then json/page/, then the file
		// name.
		String fileName = BaseActivity.DOWNLOAD_ROOT_CATALOG + GlobalData.getId() + "/json/page/" + jsonName;
		File file = new File(fileName);
		if (file.exists()) {
			try {
				InputStream reader = new FileInputStream(file);
				String data = RestClient.convertStreamToString(reader);
				reader.close();
				if (data != null) {
					JSONObject vJson = JSONHelper.stringToJson(data);
					mHotspotImageView.showHotView(vJson);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Read state becomes true whenever the file exists, even if reading or parsing it
			// failed.
			GlobalData.setReadState(true);
		} else {
			GlobalData.setReadState(false);
		}
	}

	/**
	 * Errors from the request are printed and swallowed, so the caller receives whatever
	 * getResponse returns, possibly null.
	 */
	protected static String getJson(String url) {
		RestClient client = new RestClient(url);
		try {
			client.Execute(RestClient.RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return client.getResponse();
	}

	/**
	 * Clearing the drawable callbacks releases their references to this view before the hotspot
	 * view is destroyed.
	 */
	public void destroy() {
		if (back != null) back.setCallback(null);
		if (next != null) next.setCallback(null);
		if (backFocus != null) backFocus.setCallback(null);
		if (nextFocus != null) nextFocus.setCallback(null);
		if (plateimgbg != null) plateimgbg.setCallback(null);
		if (mHotspotImageView != null) {
			mHotspotImageView.destroy();
		}
		System.gc();
	}
}
