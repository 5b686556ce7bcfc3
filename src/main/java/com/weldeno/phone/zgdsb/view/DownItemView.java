/*
 * Shows one download as a row: a cover, the issue and size, and either play/pause and delete
 * controls with a progress bar for an unfinished task, or read and delete buttons for a finished
 * one. setDataSource must be called once after construction. It inflates the layout and fills it
 * from the task item, and for an unfinished task it builds a TaskController whose handler sends
 * progress, start, pause, finish and error back to this row. The lock flag is set when a start or
 * pause goes to ControlScheduler and is cleared when the matching message returns, so taps made in
 * between are ignored. Deleting removes the database row, the task's folder and this row from its
 * parent.
 */
package com.weldeno.phone.zgdsb.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.FileUtils;
import com.utils.NetworkUtils;
import com.utils.Utils;
import com.utils.task.ControlScheduler;
import com.utils.task.TaskController;
import com.utils.task.TaskUtils;
import com.utils.view.DelayImageView;
import com.utils.view.StaticProgressBar;
import com.weldeno.phone.zgdsb.BaseActivity;
import com.weldeno.phone.zgdsb.PlateActivity;
import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.data.DownTaskItem;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.db.DatabaseService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;

public class DownItemView extends LinearLayout {
	
	/**
	 * These are the msg.what codes that MyHandler matches. STARTED and PAUSED are written to the
	 * database only when they answer a request this row made.
	 */
	public static int PROGRESS_CHANGE=1;//进度改变
	public static int DOWNLOAD_SUCCESS=2;//下载完成
	public static int ERROR=3;
	public static int PAUSED=4;
	public static int STARTED=5;
	public static int FINISH=6;
	private Handler handler=null;
	private DownTaskItem taskItem=null; 
	private TaskController controller=null;
	private LinearLayout roomLL;
	
	private ImageView play;//开始按钮
	private ImageView delete;//停止按钮
	private LinearLayout noFinishLl;//未完成的布局
	private StaticProgressBar downProgressBar;//进度条
	private TextView downProgressText;//进度Text
	
	private LinearLayout finishLl;//完成下载后的布局 
	private ImageView postDelete;//删除按钮
	private ImageView postRead;//阅读按钮
	private TextView issue;
	private TextView fileSize;//文件大小
	private DelayImageView cover;//封面图片
	/**
	 * Total size in megabytes. It stays 0 while the total is unknown, so the first progress
	 * message can fill in the size text.
	 */
	private float sizeFloat;//文件字节大小转换成M后的float型
	/**
	 * Measured width of the cover, read once after the first layout pass and passed to
	 * cover.setWidth.
	 */
	private int imgWidth;
	private Context mContext;
	private Boolean paused=true;//=true,没有下载按钮就是可以点;=false,下载按钮正在下载无法点
    private Boolean lock=false;//正在进行释放锁的循环，false=没锁住
    /**
     * When true, the cover load tries the local thumbnail in imgFile before the remote cover URL.
     */
    private boolean isFinish=false;
    /**
     * The cover loads only once both the data (isData) and the measured width (isSize) are ready.
     * Whichever arrives second triggers the load, and isImageShow keeps it to one load.
     */
    private boolean isData=false;
    private boolean isSize=false;
    private boolean isImageShow=false;
    /**
     * Path of the local first-page thumbnail. It is set only in the finished branch of initData
     * and is read only when isFinish is true.
     */
    private File imgFile;

	private DatabaseService mDatabaseService;
	
	public DownItemView(Context context) {
		super(context);
		mContext=context;
	}

	public DownItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}
	
	/**
	 * roomLL is the parent this row removes itself from when it is deleted. Each call inflates
	 * another copy of the layout into this view, so call it once.
	 */
	public void setDataSource(LinearLayout roomLL,DownTaskItem item){
		this.roomLL=roomLL;
		this.taskItem = item;
		initView();
		initData();
	}
	
	private void initView() {
		mDatabaseService=new DatabaseService(mContext);
		//加载布局
		LayoutInflater.from(mContext).inflate(R.layout.down_item, this, true);
		//初始化view
		play = (ImageView)findViewById(R.id.down_item_play);
		delete = (ImageView)findViewById(R.id.down_item_delete);
		noFinishLl=(LinearLayout) findViewById(R.id.down_item_no_finfish);
		downProgressBar=(StaticProgressBar) findViewById(R.id.down_item_progress);
		downProgressBar.setProgress(0);
		downProgressText=(TextView) findViewById(R.id.down_item_progress_text);
		
		finishLl=(LinearLayout) findViewById(R.id.down_item_finfish);
		postDelete=(ImageView) findViewById(R.id.down_item_post_delete);
		postRead=(ImageView) findViewById(R.id.down_item_post_read);
		
		issue=(TextView) findViewById(R.id.down_item_issue);
		fileSize=(TextView) findViewById(R.id.down_item_filesize);
		cover=(DelayImageView) findViewById(R.id.down_item_img);
		cover.setClickable(true);
		// The cover's width is known only after layout, so this one-shot listener reads it and
		// loads the cover if initData has already run. Otherwise initData does the load.
		ViewTreeObserver viewTreeObserver = cover.getViewTreeObserver(); 
	    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	        @SuppressWarnings("deprecation") 
	        public void onGlobalLayout() { 
	        	// The listener is removed first, so the width is read and the load is tried on the
	        	// first layout pass only.
	        	cover.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
	        	imgWidth = cover.getMeasuredWidth();
	        	cover.setBgResource(R.drawable.history_item_image_bg);
	        	cover.setWidth(imgWidth,0);
	        	isSize=true;
	            if(isData&&!isImageShow){
	            	isImageShow=true;
	            	// A finished task shows its downloaded thumbnail if that file exists, and the
	            	// remote cover otherwise.
	            	if(isFinish){
	            		if(imgFile.exists()){
	            			cover.loadImage(mContext.getApplicationContext(), taskItem.getId()+"/page/thumbnail", "page_01.jpg", true);
	            		}else{
	            			cover.loadImage(mContext.getApplicationContext(), null, taskItem.getCoverUrl(), false);
	            		}
	            	}else{
	            		cover.loadImage(mContext.getApplicationContext(), null, taskItem.getCoverUrl(), false); 
	            	}
	            }
	        } 
	    });
	}
	
	private void initData() {
		//初始化Data
		
		sizeFloat=taskItem.getTotalSize()/1024f/1024f;
		BigDecimal bd = new BigDecimal(sizeFloat);  
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP); 
		fileSize.setText(bd+"M");
		
		issue.setText(taskItem.getIssueDate());
		
		cover.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				syncRead();
			}
		});
		
		postRead.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				syncRead();
			}
		});
		
		postDelete.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				createDownloadedConfirmDialog(true).show();
			}
		});
		
		//开始监听事件
		play.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Start and pause both need an SD card, a network and at least 52,428,800 bytes
				// (50 MB) free. The toast reports only the first failing check, in the order card,
				// space, network.
				if(!Utils.checkSDCard()||!NetworkUtils.isNetworkAvailable(getContext())||Utils.getAvailableStore()<1024*1024*50){
					if(!Utils.checkSDCard()){
						Toast.makeText(getContext(), R.string.no_sd, Toast.LENGTH_SHORT).show();
					}
					else if(Utils.getAvailableStore()<1024*1024*50){
						Toast.makeText(getContext(), R.string.small_sd, Toast.LENGTH_SHORT).show();
					}
					else if(!NetworkUtils.isNetworkAvailable(getContext())){
				   		Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					synchronized (lock) {
						// A start or pause is still waiting for its STARTED or PAUSED message, so
						// this tap is dropped.
						if(lock){
							Log.i("View", "操作尚未完成，请等待！");
						}
						else{
							lock=true;
							// The icon and paused change at once. The lock is released later by
							// MyHandler when the controller confirms.
							if(paused){
								paused=false;
								play.setImageResource(R.drawable.download_pause);
								ControlScheduler.getInstance().start(controller);
							}else{
								paused=true;
								play.setImageResource(R.drawable.download_play);
								ControlScheduler.getInstance().pause(controller);
							}			
						}
					}
						
				}
			}
		});
		//删除监听事件
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//pause
				if(!paused){
					synchronized (lock) {
						if(lock){
							Log.i("View", "操作尚未完成，请等待！");
						}
						else{
							lock=true;
							paused=true;
							play.setImageResource(R.drawable.download_play);
							ControlScheduler.getInstance().pause(controller);
							createDownloadedConfirmDialog(false).show();
						}
					}
				}
				else{
					createDownloadedConfirmDialog(true).show();
				}
			}
		});
		if(taskItem.getStatus()==DownTaskItem.FINISHED){//完成状况
			isFinish=true;
			delete.setVisibility(INVISIBLE);
			play.setVisibility(GONE);
			noFinishLl.setVisibility(GONE);
			finishLl.setVisibility(VISIBLE);
			// The thumbnail path is relative to DOWNLOAD_ROOT_CATALOG, the same place the cover
			// loader is pointed at through the task id folder.
			imgFile=new File(BaseActivity.DOWNLOAD_ROOT_CATALOG, taskItem.getId()+"/page/thumbnail/page_01.jpg");
			isData=true;
            // The load happens here only if the layout pass has already measured the cover.
            if(isSize&&!isImageShow){
            	isImageShow=true;
        		if(imgFile.exists()){
        			cover.loadImage(mContext.getApplicationContext(), taskItem.getId()+"/page/thumbnail", "page_01.jpg", true);
        		}else{
        			cover.loadImage(mContext.getApplicationContext(), null, taskItem.getCoverUrl(), false);
        		}
               	
            }
            
		}else{//未完成状况
			isFinish=false;
			//隐藏完成状态布局
			delete.setVisibility(VISIBLE);
			play.setVisibility(VISIBLE);
			noFinishLl.setVisibility(VISIBLE);
			finishLl.setVisibility(GONE);
			cover.setClickable(false);
			isData=true;
            // isImageShow is not checked here. If the layout listener already ran, it saw isData
            // as false and loaded nothing, so there is still only one load.
            if(isSize){
            	isImageShow=true;
            	cover.loadImage(mContext.getApplicationContext(), null, taskItem.getCoverUrl(), false); 
            }
			
			
			// One handler and one controller are kept per row, and the controller reports to this
			// row's handler.
			if(handler==null){
				handler = new MyHandler();
			}
			if(controller==null){
				controller = new TaskController(mContext,taskItem);
			}
			controller.setViewHandler(handler);//设置DownTaskItem实体关联的Handler
			// The saved state is replayed without setting lock. Because of that, the STARTED or
			// PAUSED reply it triggers does not write the database again.
			if(taskItem.getState()==DownTaskItem.PLAY){
				paused=false;
				play.setImageResource(R.drawable.download_pause);
				ControlScheduler.getInstance().start(controller);
			}
			else if(taskItem.getState()==DownTaskItem.PAUSE){
				paused=true;
				play.setImageResource(R.drawable.download_play);
				ControlScheduler.getInstance().pause(controller);
			}
			float progress = 0;
			// Progress is taken from the length of the partial file on disk, which overwrites the
			// stored finished size. A missing file resets it to 0, and a total of 0 leaves
			// progress at 0.
			if (taskItem.getTotalSize() != 0) {
				String fileName = BaseActivity.DOWNLOAD_ROOT_CATALOG+ taskItem.getId()+ "/"+ TaskUtils.getDownloadingFileName(taskItem.getUrl());
				if(fileIsExists(fileName)){
					try {
						RandomAccessFile	file = new RandomAccessFile(fileName, "rw");
						taskItem.setFinishedSize(file.length());
						file.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					taskItem.setFinishedSize(0);
				}
				// Worked example: 41,943,040 of 83,886,080 bytes gives 50.0. The bar takes the int
				// 50 and the text shows 50.0%.
				progress = ((float) taskItem.getFinishedSize() / taskItem.getTotalSize()) * 100;
				// A complete partial file switches to the finished layout and drops the controller
				// and handler references. The task's stored status is not changed here.
				if (progress == 100) {
					controller = null;
					handler = null;
					//隐藏开始按钮
					delete.setVisibility(INVISIBLE);
					play.setVisibility(GONE);
					noFinishLl.setVisibility(GONE);
					finishLl.setVisibility(VISIBLE);
				}
			}
				BigDecimal bd1 = new BigDecimal(progress);  
				bd1 = bd1.setScale(1, BigDecimal.ROUND_HALF_UP); 
				downProgressBar.setProgress((int) progress);
				downProgressText.setText(bd1+"%");
		}
	}
	
	protected void syncRead() {
		// Reading is allowed only if a file named json exists in the task's folder. Without it the
		// entry is treated as broken and deleted entirely.
		String fileName = BaseActivity.DOWNLOAD_ROOT_CATALOG+ taskItem.getId()+ "/"+"json";
		if(fileIsExists(fileName)){
			jumpToRead();
		}else{
			Toast.makeText(mContext, R.string.down_file_no_exist, Toast.LENGTH_SHORT).show();
			deleteDataAndView();
		}
	}
	
	public boolean fileIsExists(String file){
		File f =new File(file);
		return f.exists();
	}

	/**
	 * The steps run in order: database row, the folder at getCatalog(), then the view. An
	 * IOException from the folder delete leaves the row on screen even though its database entry
	 * is gone.
	 */
	public void deleteDataAndView(){
		try {
			mDatabaseService.deleteDownById(taskItem.getId());
			FileUtils.deleteFile(new File(taskItem.getCatalog()));
			roomLL.removeView(this);
			} catch (IOException e) {
				e.printStackTrace();
		    }
	}
	/**
	 * The task id is passed through GlobalData rather than the intent. mContext must be an
	 * Activity for the transition cast.
	 */
	protected void jumpToRead() {
		GlobalData.setId(taskItem.getId());
		Intent intent=new Intent(mContext,PlateActivity.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out );
	}

	/**
	 * isPause tells the dialog whether the download is already paused. When it is false, the
	 * delete button paused the download to ask, and Cancel restarts it under the same lock rule.
	 * If that pause has not been confirmed yet, the lock is still held and the restart is skipped.
	 */
	public Dialog createDownloadedConfirmDialog(final boolean isPause) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.delete_prompt));
		builder.setMessage(mContext.getString(R.string.delete_message));
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 不删除已下载的书籍
				dialog.dismiss();
				if(!isPause){
					synchronized (lock) {
						if(lock){
							Log.i("View", "操作尚未完成，请等待！");
						}
						else{
							lock=true;
							paused=false;
							play.setImageResource(R.drawable.download_pause);
							ControlScheduler.getInstance().start(controller);
							dialog.dismiss();
						}
					}
				}
			}
		});
		// Confirm deletes the entry whatever state the download is in.
		builder.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 这儿是删除已下载的书籍
				deleteDataAndView();
			}
		});
		Dialog dialog = builder.create();
		return dialog;
	}
	
	/**
	 * Built with no Looper argument, so messages run on the thread that created the row, and this
	 * class may change views directly.
	 */
	private final class MyHandler extends Handler{
		public MyHandler() {
		}
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			super.handleMessage(msg);
			if (msg.what == PROGRESS_CHANGE) {//进度改变
				//更新进度条
				if(sizeFloat==0){
					sizeFloat=taskItem.getTotalSize()/1024f/1024f;
					BigDecimal bd = new BigDecimal(sizeFloat);  
					bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP); 
					fileSize.setText(bd+"M");
				}
				// With no known total the bar stays at 0, which avoids dividing by zero.
				if (taskItem.getTotalSize() != 0) {
					float progress = ((float) taskItem.getFinishedSize() / taskItem.getTotalSize()) * 100;
					BigDecimal bd = new BigDecimal(progress);  
					bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP); 
					downProgressBar.setProgress((int) progress);
					downProgressText.setText(bd+"%");
				}else{
					downProgressBar.setProgress(0);
					downProgressText.setText("0%");
				}
			} else if (msg.what == DOWNLOAD_SUCCESS) {//下载完成
				// Setting lock here without clearing it means later play and delete taps only log.
				// Only ERROR, PAUSED and STARTED clear lock.
				lock=true;
				// 隐藏开始按钮
				delete.setVisibility(INVISIBLE);
				play.setVisibility(GONE);
				downProgressBar.setVisibility(GONE);
				downProgressText.setText(R.string.down_finish);
			} else if (msg.what == FINISH) {//下载完成
				// FINISH moves the row to the finished layout and makes the cover open the reader.
				isFinish=true;
				noFinishLl.setVisibility(GONE);
				finishLl.setVisibility(VISIBLE);
				cover.setClickable(true);
			} else if (msg.what == ERROR) {// 下载错误
				// The lock is cleared before the entry is deleted, so a failed download leaves
				// nothing blocked or saved.
				synchronized (lock) {
					lock=false;
				}
				deleteDataAndView();
		      
			}else if(msg.what==PAUSED){
				// Only a pause this view requested, and is waiting on, is saved to the database,
				// with the finished size its controller counted.
				if(lock){
					lock=false;
					taskItem.setState(DownTaskItem.PAUSE);
					mDatabaseService.updateDownTask(taskItem);
					Log.i("View", "收到暂停通知，已暂停！");
				}
			}else if(msg.what==STARTED){
				// This mirrors PAUSED: only a start this row is waiting on is saved, as PLAY.
				if(lock){
					lock=false;
					taskItem.setState(DownTaskItem.PLAY);
					mDatabaseService.updateDownTask(taskItem);
					Log.i("View", "收到开始通知，已开始！");
				}
			}
		}
	}
}
