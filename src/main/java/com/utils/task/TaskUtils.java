/*
 * Builds local paths for downloads: a per-issue folder under the download root, which it creates
 * on demand, and a file name taken from the source URL.
 */
package com.utils.task;

import com.utils.Utils;
import com.weldeno.phone.zgdsb.BaseActivity;

import java.io.File;

/**
 * 
 * 文 件 名: TaskUtils.java

 * 描    述：任务的工具类
 */
public class TaskUtils {
	/**
	 * 进行路径的创建,以及文件的创建
	 * 函数功能说明 : 
	 * @return 目录的绝对路径
	 */
	public final static String getDownloadCatalog(String issueDate){
		// An empty issue date gives null, and no folder is created.
		if(Utils.isEmpty(issueDate)){
			return null;
		}
		File dirFile = new File(BaseActivity.DOWNLOAD_ROOT_CATALOG);
		if(!dirFile.exists())
			dirFile.mkdirs();
		dirFile = new File(dirFile,issueDate);
		if(!dirFile.exists())
			dirFile.mkdirs();
		return dirFile.getAbsolutePath();
	}
	
	/**
	 * 获取得到的文件名称
	 * 函数功能说明 : 
	 * @return 地址中最后一个"/"之后的部分
	 */
	public final static String getDownloadingFileName(String sourceURL){
		if(Utils.isEmpty(sourceURL)){
			return null;
		}
		
		// "a/b/c.zip" gives "c.zip". Text without "/" comes back whole (-1 + 1 = 0), and a
		// trailing "/" gives "".
		int begin=sourceURL.lastIndexOf("/")+1;
		int end = sourceURL.length();
		sourceURL=sourceURL.substring(begin,end);
		return sourceURL;
	}
}
