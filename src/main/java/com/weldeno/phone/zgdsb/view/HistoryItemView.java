/*
 * Shows one history issue as a cover image with an issue label, a read button and a download
 * button, all wired up by setData(). setData() inflates the layout, looks up the download task
 * table to set isDown, and then showData() fills in the text and click handlers. The cover loads
 * only after the data step and the cover's first layout pass have both happened. Reading stores
 * the issue id in GlobalData and opens PlateActivity. Downloading saves a new task in the database
 * and passes it to the given DownloadView.
 */
package com.weldeno.phone.zgdsb.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.task.TaskUtils;
import com.utils.view.DelayImageView;
import com.weldeno.phone.zgdsb.BaseActivity;
import com.weldeno.phone.zgdsb.PlateActivity;
import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.data.DownTaskItem;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.data.HistoryItem;
import com.weldeno.phone.zgdsb.db.DBHelp;
import com.weldeno.phone.zgdsb.db.DatabaseService;

import java.io.File;

public class HistoryItemView extends LinearLayout {

	private TextView issue;

	private DelayImageView cover;

	private ImageButton readImgbtn;

	private ImageButton downImgbtn;

	private Context mContext;

	private File imgFile;
	
	/**
	 * True when a download task row exists for this item's id, whether the download is finished or
	 * still running. It makes the cover try the local thumbnail before the remote cover URL.
	 */
	private boolean isDown = false;
	
	private boolean isData = false;
	
	private boolean isSize = false;
	
	private boolean isImageShow = false;
	
	private HistoryItem historyItem;

	private DatabaseService mDatabaseService;
	
	private DownloadView mDownLoadView;

	public HistoryItemView(Context context) {
		super(context);
		mContext = context;
	}

	public HistoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Meant to be called once per view, because the inflate step adds the layout's children to
	 * this view on every call. It resets the loading flags so that the coming layout pass and data
	 * step can each trigger the cover load.
	 */
	public void setData(HistoryItem item, DownloadView view) {
		historyItem = item;
		isData = false;
		isSize = false;
		isImageShow = false;
		mDownLoadView = view;
		LayoutInflater.from(mContext).inflate(R.layout.history_item, this, true);
		mDatabaseService = new DatabaseService(mContext);

		cover = (DelayImageView) findViewById(R.id.history_item_img);
		ViewTreeObserver viewTreeObserver = cover.getViewTreeObserver();
		// The cover loads only when both its measured width (isSize) and the item data (isData)
		// are known. Whichever of this listener and showData() runs second does the load, and
		// isImageShow stops a second load.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed at once, so the measuring and any load happen on the
				// first layout pass only.
				cover.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int imgWidth = cover.getMeasuredWidth();
				cover.setBgResource(R.drawable.history_item_image_bg);
				cover.setWidth(imgWidth, 0);
				isSize = true;
				if (isData && !isImageShow) {
					isImageShow = true;
					if(isDown){
						// When isData is true, showData() has already run, so imgFile is set
						// whenever isDown is true. If the downloaded thumbnail is missing, the
						// remote cover URL is used instead.
						if(imgFile.exists()){
							cover.loadImage(mContext.getApplicationContext(), historyItem.id + "/page/thumbnail", "page_01.jpg", true);
						}else{
							cover.loadImage(mContext.getApplicationContext(), null, historyItem.cover, false);
						}
					}else{
						cover.loadImage(mContext.getApplicationContext(), null, historyItem.cover, false);
					}
				}
			}
		});

		issue = (TextView) findViewById(R.id.history_item_issue);
		readImgbtn = (ImageButton) findViewById(R.id.history_item_read);
		downImgbtn = (ImageButton) findViewById(R.id.history_item_down);
		syncDown();
		showData();
	}

	/**
	 * Must run before showData(), which reads isDown to decide whether to build imgFile. INVISIBLE
	 * keeps the button's space in the row.
	 */
	private void syncDown() {
		//如果已下载或是正在下载即显示下载状态
		if (mDatabaseService.isExistByID(historyItem.id, DBHelp.downloadTaskTableName)) {
			isDown = true;
			downImgbtn.setVisibility(View.INVISIBLE);
		} else {
			isDown = false;
			downImgbtn.setVisibility(View.VISIBLE);
		}
	}

	private void showData() {
		issue.setText(historyItem.issue);
		if(isDown) {
			// Path of the first page's thumbnail under the download root; for example, id 42 gives
			// 42/page/thumbnail/page_01.jpg, the same folder and file name that loadImage
			// receives.
			imgFile = new File(BaseActivity.DOWNLOAD_ROOT_CATALOG, historyItem.id + "/page/thumbnail/page_01.jpg");
		}
		isData = true;
		// 设置历史信息图片显示
		if (isSize && !isImageShow) {
			isImageShow = true;
			if(isDown){
				if(imgFile.exists()){
					cover.loadImage(mContext.getApplicationContext(), historyItem.id + "/page/thumbnail", "page_01.jpg", true);
				}else{
					cover.loadImage(mContext.getApplicationContext(), null, historyItem.cover, false);
				}
			}else{
				cover.loadImage(mContext.getApplicationContext(), null, historyItem.cover, false);
			}
		}
		//设置响应范围
		cover.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GlobalData.setId(historyItem.id);
				Intent toReader = new Intent(mContext, PlateActivity.class);
				mContext.startActivity(toReader);
				((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		readImgbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GlobalData.setId(historyItem.id);
				Intent toReader = new Intent(mContext, PlateActivity.class);
				mContext.startActivity(toReader);
				((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		downImgbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//将下载内容添加到数据库并添加到下载视图中
				DownTaskItem task = new DownTaskItem();
				task.setId(historyItem.id);
				task.setIssueDate(historyItem.issue);
				task.setName(historyItem.zip);
				task.setUrl(historyItem.zip);
				task.setCoverUrl(historyItem.cover);
				task.setState(DownTaskItem.PLAY);
				task.setCatalog(TaskUtils.getDownloadCatalog(task.getId()));
				task.setFileName(TaskUtils.getDownloadingFileName(task.getUrl()));
				Toast.makeText(mContext, historyItem.issue + mContext.getString(R.string.add_download), Toast.LENGTH_SHORT).show();
				mDatabaseService.addDownloadTask(task);
				downImgbtn.setVisibility(View.INVISIBLE);
				mDownLoadView.addDownView(task);
			}
		});
	}
}
