/*
 * Runs one resumable HTTP download and then unpacks it. prepare() fixes the target file in the
 * task's catalog and takes its current length as the resume offset. run() requests the remaining
 * bytes with a Range header, appends them, updates the database and extracts the archive. A
 * volatile status field links the threads: pause(), stop() and delete() only set it, and the read
 * loop checks it after every chunk and tears down to match. Results go out as Handler messages to
 * a view handler and a schedule handler, plus a broadcast. prepare() must run before run(), which
 * relies on downloadingFile and fileLength.
 */
package com.utils.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.utils.FileUtils;
import com.utils.NetworkUtils;
import com.utils.Utils;
import com.utils.ZipUtils;
import com.weldeno.phone.zgdsb.BaseActivity;
import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.data.DownTaskItem;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.db.DatabaseService;
import com.weldeno.phone.zgdsb.view.DownItemView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 
 * 文 件 名: TaskController.java

 * 描    述：下载任务执行类
 */
public class TaskController implements Runnable{
	/**
	 * 各种任务状态
	 */
	public static final int IDLE = 1;
	/**
	 * Each status is a distinct power of two but is only ever compared with ==. getStateString
	 * gives a label for each one except DELETED.
	 */
	public static final int INITIALIZED = 2;
	public static final int PREPARING = 4;
	public static final int PREPARED = 8;
	public static final int STARTED = 16;
	public static final int PAUSED = 32;
	public static final int STOPPED = 64;
	public static final int DOWNLOAD_SUCCESS = 128;  //下载成功
	public static final int ERROR = 256;  //下载出错
	public static final int DELETED = 512;  //已删除
	public static final int FINISH = 1024;  //下载完成
	/**
	 * 下载地址
	 */
	private URL url;
	/**
	 * http连接
	 */
	private HttpURLConnection conn;
	/**
	 * 需要保存的本地文件
	 */
	private File downloadingFile;
	/**
	 * 控制下载线程的读写文件流
	 */
	   
	private RandomAccessFile randomAccessFile;
	/**
	 * 控制下载线程的读取下载内容流
	 */
	private InputStream in;
	/**
	 * 文件的大小
	 */
	private long fileLength;
	/**
	 * 状态
	 */
	private volatile int currentStatus;
	/**
	 * 任务的内容
	 */
	private DownTaskItem dataSource;
	/**
	 * 界面message
	 */
	private Handler viewHandler;
	/**
	 * 任务调度类的Message
	 */
	private Handler scheduleHandler;
	private Context mContext;
	/**
	 * pause() and stop() act only while these flags are true. The read loop sets them true again
	 * after it has handled a pause or a stop.
	 */
	private boolean pauseFinished = true;
	private boolean stopFinished = true;
	private DatabaseService mDatabaseService;
	/**
	 * 
	 * 函数功能说明 : 构造函数
	 */
	public TaskController(Context mContext,DownTaskItem dataSource){
		this.mContext = 		mContext;
		this.dataSource = 		dataSource;
		// Used to save the item on finish or stop and to delete its row. reset() sets it to null.
		this.mDatabaseService = new DatabaseService(this.mContext);
		this.setCurrentStatus(TaskController.INITIALIZED);
	}
	
	/**
	 * 进行下载流程前的准备工作
	 * 函数功能说明 : 
	 * @return void
	 */
	public void prepare(){
		// The target is catalog/fileName, and any bytes it already holds count as downloaded; this
		// is what lets a download resume.
		downloadingFile = new File(dataSource.getCatalog(),dataSource.getFileName());
		try {
			if (!downloadingFile.exists()){
				downloadingFile.delete();
			}
			if(!downloadingFile.createNewFile())
				downloadingFile.createNewFile();
			
			// Example: a 40960-byte file left by an earlier run gives fileLength and finishedSize
			// 40960, and run() later asks for "bytes=40960-".
			fileLength = downloadingFile.length();
			randomAccessFile = new RandomAccessFile(downloadingFile, "rw");
			randomAccessFile.seek(fileLength);
			dataSource.setFinishedSize(fileLength);
			// The file is opened here only to position at the offset; it is closed again, and
			// run() reopens it.
			Utils.close(randomAccessFile);
		} catch (Exception e) {
			e.printStackTrace();
			// Both notifications are sent before reset(), because reset() nulls the handlers and
			// later notifications would be dropped.
			notifySchedule(ControlScheduler.ERROR);
			notifyView(DownItemView.ERROR);
			reset();
		} 
	}
	
	/**
	 * 开始进行下载
	 * 函数功能说明 : 
	 * @return void
	 */
	public void run(){
		// Keeps a second call from starting another read loop while this controller is already
		// downloading.
		if(currentStatus==TaskController.STARTED)
			return;
		setCurrentStatus(TaskController.STARTED);
		notifyView(DownItemView.STARTED);
		byte[] buff = new byte[1024];
 		int size;
 		// Without a network, the offline state is recorded in GlobalData and the task ends as an
 		// error, so that it can be started again.
 		boolean isNet=NetworkUtils.isNetworkAvailable(mContext);
if(isNet){
	GlobalData.setNetState(true);
		try{
			url = new URL(dataSource.getUrl());
			// openConnection does not connect yet; the Range header below makes the server send
			// only the bytes from fileLength onward.
			conn = (HttpURLConnection)url.openConnection();
			//设置断点续传的起始位置
			conn.setRequestProperty("RANGE","bytes=" + fileLength + "-");
			
			// A "json" folder under the download root for this id marks the issue as already
			// unpacked. In that case nothing is read, and the item is finished with a total size
			// equal to the local length.
			String cateDir = BaseActivity.DOWNLOAD_ROOT_CATALOG+dataSource.getId() + "/" + "json";
			File file = new File(cateDir);
			if(file.exists()){
				conn.disconnect();
				url = null;
				// 设置下载完成的时候的文件大小
				dataSource.setTotalSize(fileLength);
				setCurrentStatus(TaskController.FINISH);
				notifyView(DownItemView.FINISH);
				dataSource.setStatus(DownTaskItem.FINISHED);
				dataSource.setState(DownTaskItem.FINISH);
				mDatabaseService.updateDownTask(dataSource);
				notifyReceiver();
			}
			else
			{
				// A server that ignores the Range request sends the whole file, so it is written
				// again from byte 0.
				if (fileLength > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					fileLength = 0;
					dataSource.setFinishedSize(0);
				}
				// getContentLength is -1 when the server sends no length. Without it the total
				// size cannot be computed, so this case becomes an IOException and takes the error
				// path.
				if (conn.getContentLength() < 0) {
					throw new IOException("No content length: " + dataSource.getUrl());
				}
				// The content length counts only the remaining bytes, so the total is offset plus
				// length. For example, 40960 plus 204800 gives 245760. A length of 0 skips the
				// loop and goes straight to the success steps.
				if (conn.getContentLength() > 0) {
					// 设置下载总进度
					dataSource.setTotalSize(fileLength + conn.getContentLength());
					in = conn.getInputStream();
					randomAccessFile = new RandomAccessFile(downloadingFile, "rw");
					// Seeking to fileLength appends the new bytes; after the HTTP 200 reset above,
					// the file is overwritten from byte 0.
					randomAccessFile.seek(fileLength);
					int i = 0;
					while ((size = in.read(buff, 0, buff.length)) > 0) {

						randomAccessFile.write(buff, 0, size);
						// 实时记录当前下载任务完成的进度
						dataSource.setFinishedSize(dataSource.getFinishedSize()+ size);
						i++;

						// 如果是要求暂停,则需要释放资源
						switch (currentStatus) {
						case TaskController.STARTED:
							// 第一次以及每隔10次通知界面一次进度变化
							if (i == 1 || i % 10 == 0) {
								notifyView(DownItemView.PROGRESS_CHANGE);
							}
							break;
						// The partial file and finishedSize stay as they are, so a later prepare()
						// and run() resume from the file's length.
						case TaskController.PAUSED:
							Utils.close(randomAccessFile);
							Utils.close(in);
							conn.disconnect();
							url = null;
							// The scheduler moves the task to its paused list, so it can be
							// started again later.
							notifySchedule(ControlScheduler.PAUSED);
							notifyView(DownItemView.PAUSED);
							pauseFinished = true;
							return;
						// The database update stores finishedSize before the scheduler is told the
						// task has stopped.
						case TaskController.STOPPED:
							Utils.close(randomAccessFile);
							Utils.close(in);
							conn.disconnect();
							url = null;
							// 更新数据
							mDatabaseService.updateDownTask(dataSource);
							notifySchedule(ControlScheduler.STOPPED);
							stopFinished = true;
							return;

						// Removes the database row and the whole catalog folder. A failure to
						// delete the folder is only logged, and the scheduler is still told.
						case TaskController.DELETED:
							Utils.close(randomAccessFile);
							Utils.close(in);
							conn.disconnect();
							url = null;
							// 删除数据
							mDatabaseService.deleteDownById(dataSource.getId());
							// 删除文件夹
							try {
								FileUtils.deleteFile(new File(dataSource.getCatalog()));
							} catch (IOException e) {
								e.printStackTrace();
							}
							notifySchedule(ControlScheduler.DELETED);
							return;

						case TaskController.ERROR:
							Utils.close(randomAccessFile);
							Utils.close(in);
							conn.disconnect();
							url = null;
							notifySchedule(ControlScheduler.ERROR);
							notifyView(DownItemView.ERROR);
							return;
						// Any other status, such as IDLE after reset(), ends the thread with no
						// message to the view or the scheduler.
						default:
							Utils.close(randomAccessFile);
							Utils.close(in);
							url = null;
							return;
						}
					}

				}
				// 读取结束且未被暂停、停止、删除或出错,说明下载成功
				setCurrentStatus(TaskController.DOWNLOAD_SUCCESS);
				notifyView(DownItemView.DOWNLOAD_SUCCESS);
				dataSource.setStatus(DownTaskItem.FINISHED);
				dataSource.setState(DownTaskItem.FINISH);
				mDatabaseService.updateDownTask(dataSource);
				// unZip() catches its own exceptions, so the steps after it run whether or not
				// extraction worked.
				unZip();
				// 通知任务调度器进行下一个任务的调度
				notifySchedule(ControlScheduler.SUCCESS);
				
				notifyView(DownItemView.FINISH);
				notifyReceiver();
				// 释放资源
				reset();
			}
		}catch (IOException e) {
			// As with ERROR in the loop: the streams are released, and the scheduler and the view
			// both get ERROR.
			Utils.close(randomAccessFile);
			Utils.close(in);
			if (conn != null)
				conn.disconnect();
			// Unlike the in-loop ERROR case, this path sets the status itself, because the
			// exception may come before the loop starts.
			setCurrentStatus(TaskController.ERROR);
			notifySchedule(ControlScheduler.ERROR);
			notifyView(DownItemView.ERROR);
			e.printStackTrace();
		}
	}else{
		// No connection is attempted, and the view gets no message, only the scheduler.
		GlobalData.setNetState(false);
		setCurrentStatus(TaskController.ERROR);
		notifySchedule(ControlScheduler.ERROR);
	}
		
   }
	
	/**
	 * 设置为暂停状态
	 * 函数功能说明 : 
	 * @return void
	 */
	public void pause(){
		/**
		 * 只有当前状态为下载状态STARTED的时候才能暂停
		 */
		if(currentStatus==TaskController.STARTED && pauseFinished){
			// Only the status changes here; the running read loop releases the streams and
			// connection and sends the PAUSED messages.
			setCurrentStatus(TaskController.PAUSED);
		}
	}
	
	/**
	 * 设置为停止状态
	 * 函数功能说明 : 
	 * @return void
	 */
	public void stop(){
		
		// From STARTED, the read loop does the cleanup once it sees STOPPED. From PAUSED no loop
		// is running, so this method saves the item and notifies the scheduler itself.
		if((currentStatus==TaskController.STARTED||
				currentStatus==TaskController.PAUSED)
				&& pauseFinished && stopFinished){
			/**
			 * 如果当前状态为暂停状态,则需要手动调用释放资源
			 */
			if(currentStatus==TaskController.PAUSED){
				setCurrentStatus(TaskController.STOPPED);
				mDatabaseService.updateDownTask(dataSource);
				notifySchedule(ControlScheduler.STOPPED);
				stopFinished = true;
			}
			else{
				setCurrentStatus(TaskController.STOPPED);
			}
		}
	}
	
	/**
	 * 设置为删除状态
	 * 函数功能说明 : 
	 * @return void
	 */
	public void delete(){
		// Sets DELETED whatever the current state; only a running read loop acts on it by removing
		// the row and the folder.
		setCurrentStatus(TaskController.DELETED);
	}
	
	/**
	 * 释放资源,和初始化状态
	 * 函数功能说明 : 
	 * @return void
	 */
	public void reset(){
		// After this, notifyView, notifySchedule and notifyReceiver send nothing, because the
		// handlers and the context are null.
		setCurrentStatus(TaskController.IDLE);
		viewHandler = null;
		scheduleHandler = null;
		downloadingFile = null;
		mContext = null;
		mDatabaseService = null;
		Utils.close(randomAccessFile);
		Utils.close(in);
		url = null;
	}
	
	/**
	 * 通知界面
	 * 函数功能说明 : 
	 * @param message
	 * @return void
	 */
	public void notifyView(int message){
		// Messages are dropped while no view handler is set.
		if(viewHandler!=null){
			Message msg = new Message();
			msg.what = message;
			viewHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 通知任务调度
	 * 函数功能说明 : 
	 * @param message
	 * @return void
	 */
	public void notifySchedule(int message){
		if(scheduleHandler!=null){
			Message msg = new Message();
			msg.what = message;
			// The controller itself travels as obj, so the scheduler can tell which task changed
			// state.
			msg.obj = this;
			scheduleHandler.sendMessage(msg);
		}
	}
	/**
	 * 解压文件
	 */
	private void unZip() {
		try {
			// Every entry is checked before extraction. If any entry would land outside the
			// catalog, nothing is extracted and the archive is kept; otherwise the archive is
			// deleted after extraction.
			if (!entriesStayInside(downloadingFile, dataSource.getCatalog())) {
				throw new IOException("Zip entry outside target folder: " + downloadingFile.getName());
			}
			ZipUtils.upZipFile(downloadingFile,dataSource.getCatalog());
			downloadingFile.delete();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entry name is resolved against the folder in canonical form and must begin with the
	 * folder path plus a separator. Adding the separator to both sides means an entry
	 * "../issue2/a" under ".../issue" becomes ".../issue2/a/", which does not begin with
	 * ".../issue/" and is rejected. The ZipFile is closed in finally, even on an early return.
	 */
	private static boolean entriesStayInside(File zip, String folder) throws IOException {
		String base = new File(folder).getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				String path = new File(folder, entries.nextElement().getName()).getCanonicalPath() + File.separator;
				if (!path.startsWith(base)) {
					return false;
				}
			}
		} finally {
			zipFile.close();
		}
		return true;
	}
	/**
	 * 
	 * 函数功能说明 : 发送解压完成的广播
	 * @return void
	 */
	public void notifyReceiver(){
		// Broadcasts the action "ToastAction", whose "msg" extra is the issue date followed by the
		// upzip_finish string. Nothing is sent once reset() has cleared the context.
		if(mContext != null){
			Intent intent = new Intent();
			intent.setAction("ToastAction");
			intent.putExtra("msg", dataSource.getIssueDate()+ mContext.getString(R.string.upzip_finish));
			mContext.sendBroadcast(intent);
		}
	}
	/**
	 * 设置当前状态
	 * 函数功能说明 : 
	 * @param status
	 * @return void
	 */
	public synchronized  void setCurrentStatus(int status){
		// Both the UI thread and the download thread write this field. Because it is volatile, the
		// read loop sees a new value on its next chunk.
		currentStatus = status;
	}
	
	public int getCurrentStatus(){
		return currentStatus;
	}
	
	
	/**
	 * 设置界面Handler
	 * 函数功能.
	 * @param viewHandler 设置界面Handler,方便更新界面

	 */
	public void setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
	}
	/**
	 * 设置任务调度类的Handler,方便更新当前状态,以便于线程信息的调度
	 * 函数功能说明 : 
	 * @param scheduleHandler 设置任务调度类的Handler,方便更新当前状态,将当前状态转移的type通 知任务调度类
	 */
	public void setScheduleHandler(Handler scheduleHandler) {
		this.scheduleHandler = scheduleHandler;
	}
	/**
	 * 获取当前的数据源
	 * 函数功能说明 : 
	 * @return 当前的数据源
	 */
	public DownTaskItem getDataSource() {
		return dataSource;
	}
	
	
	public Handler getScheduleHandler() {
		return scheduleHandler;
	}
	/**
	 * 根据该状态获取当前状态string
	 * 函数功能说明 : 
	 * @return 状态描述
	 */
	public static String getStateString(int state){
		// DELETED and any unknown value fall through and return an empty string.
		String message = "";
		switch(state){
		case TaskController.IDLE:
			message = "闲置"; 
			break;
		case TaskController.INITIALIZED:
			message = "已初始化";
			break;
		case TaskController.PREPARING:
			message = "正准备";
			break;
		case TaskController.PREPARED:
			message = "已准备";
			break;
		case TaskController.STARTED:
			message = "已开始";
			break;
		case TaskController.PAUSED:
			message = "已暂停";
			break;
		case TaskController.STOPPED:
			message = "已停止";
			break;
		case TaskController.DOWNLOAD_SUCCESS:
			message = "下载成功";
			break;
		case TaskController.ERROR:
			message = "出错";
			break;
		case TaskController.FINISH:
			message = "完成";
			break;
			default:
				break;
		}
		return message;
	}
}
