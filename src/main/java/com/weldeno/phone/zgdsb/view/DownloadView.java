/*
 * Builds the download screen. It inflates a title bar and a list container, then adds one
 * DownItemView for each stored download task, and later additions go on top. init must run once
 * after construction and before addDownView, because it creates the database service and finds the
 * container. ControlScheduler.removeAll runs before the rows are built, and each row then starts
 * or pauses its own controller from its saved state.
 */
package com.weldeno.phone.zgdsb.view;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.utils.task.ControlScheduler;
import com.weldeno.phone.zgdsb.MainActivity;
import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.data.DownTaskItem;
import com.weldeno.phone.zgdsb.db.DatabaseService;

import java.util.List;

public class DownloadView extends LinearLayout {
	
	private MainActivity mMainActivity;
	private ImageView TvDownload;
	private Drawable logoDrawable;//logo
	private Drawable tvDrawable;//节目单
	private LinearLayout downLl;
    private DatabaseService mDatabaseService;
    private List<DownTaskItem> downList;
    
	public DownloadView(MainActivity context, AttributeSet attrs) {
		super(context, attrs);
		mMainActivity= context;
	}

	public DownloadView(MainActivity context) {
		super(context);
		mMainActivity = context;
	}
	
	public void init(){
		LayoutInflater.from(mMainActivity).inflate(R.layout.down, this,true);
		mDatabaseService=new DatabaseService(mMainActivity);
		try {
			// If memory runs out, the drawables stay null and the title images are set to null.
			logoDrawable = getResources().getDrawable(R.drawable.title_logo);
			tvDrawable = getResources().getDrawable(R.drawable.jiemudan);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		initTitle();
		initView();
		showDownView();
	}

	private void initTitle() {
		ImageView logo = (ImageView) findViewById(R.id.down_title_logo);
		TvDownload = (ImageView) findViewById(R.id.down_title_tv);
		logo.setImageDrawable(logoDrawable);
		TvDownload.setImageDrawable(tvDrawable);
		TvDownload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMainActivity.jumpToJmd();
			}
		});
	}

	private void initView() {
		downLl=(LinearLayout) findViewById(R.id.down_ll);
	}
	
	private void showDownView() {
		downList = mDatabaseService.getAllDownloadData();
		ControlScheduler.removeAll();
		int downSize=downList.size();
		// With no stored tasks only a toast is shown and the container stays empty.
		if(downSize==0){
			Toast.makeText(mMainActivity, R.string.no_download, Toast.LENGTH_SHORT).show();
		}
		else{
			for (int i = 0; i < downSize; i++) {
				DownItemView downItemView = new DownItemView(mMainActivity);
				downItemView.setDataSource(downLl,downList.get(i));
				downLl.addView(downItemView, new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
		}
	}
    
	public void addDownView(DownTaskItem downTaskItem) {
		DownItemView downItemView = new DownItemView(mMainActivity);
		downItemView.setDataSource(downLl,downTaskItem);
		// Index 0 puts a newly added task above the existing rows.
		downLl.addView(downItemView, 0, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * This is not an Activity or View callback, so the owner must call it. It detaches the title
	 * drawables' callbacks so they no longer hold this view.
	 */
	protected void onDestroy() {
		if (logoDrawable != null) logoDrawable.setCallback(null);
		if (tvDrawable != null) tvDrawable.setCallback(null);
		System.gc();
	}
	
}
