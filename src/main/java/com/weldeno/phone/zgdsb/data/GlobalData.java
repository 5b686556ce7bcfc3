package com.weldeno.phone.zgdsb.data;

import java.util.ArrayList;

/**
 * 全局变量类
 */
public class GlobalData {
	/**
	 * These are static fields shared by every screen. There is no locking, so a value written on
	 * one thread may not be seen on another.
	 */
	private static String newsDir; // 当前看的版面文件夹名称,如20110502/II
	/**
	 * This must equal one entry's vHtml in the web list for the reader to open at that article.
	 */
	private static String webUrl; // 当前版面单独加载的文章URL
	
	private static String id; // 服务器传递过来的id
	private static boolean isDown; // 判断当前看的数据是否已经下载到本地
	private static boolean isNet; // 是否有网络
	
	/**
	 * The list is stored by reference, not copied. WebReadActivity reads its size once at start,
	 * so the list should not change while the reader is open.
	 */
	private static ArrayList<WebItem> webList; // 单独版面列表
	private static int height;
	private static int width;
	private static int statusBarHeight;
	private static int titleBarHeight;
	private static String jmdUrl; // 栏目单URL
	
	public static String getId() {
		return id;
	}

	/**
	 * 设置当前id
	 * @param id
	 */
	public static void setId(String id) {
		GlobalData.id = id;
	}

	public static boolean isExistByDown(){
		return isDown;
	}
	
	/**
	 * 用一个boolean值，标识报纸是否在本地里面，或者下载到SD卡上
	 * 
	 * @param isTrue
	 */
	public static void setReadState(boolean isTrue) {
		isDown = isTrue;
	}
	
	/** 
	 * 设置检测网络状态值
	 * @param state
	 */
	public static void setNetState(boolean state){
		isNet = state;
	}
	
	/** 
	 * 获取网络状态
	 * @return
	 */
	public static boolean getNetState(){
		return isNet;
	}
	
	/** 
	 * 设置当前读取版面的文件名称，如110801/A1
	 * @param path
	 */
	public static void setNewsDir(String path) {
		newsDir = path;
	}
	
	/**
	 * 获得当前读取版面的文件名称
	 * @return
	 */
	public static String getNewsDir() {
		return newsDir;
	}
	
	/**
	 * 设置单独加载网页的文章链接
	 */
	public static void setWebUrl(String url){
		webUrl = url;
	}
	
	/** 
	 * 获取单独加载网页的文章链接
	 */
	public static String getWebUrl(){
		return webUrl;
	}
	
	/** 
	 * 设置单独加载网页的文章URL列表
	 */
	public static void setWebList(ArrayList<WebItem> mWebList){
		// Callers keep sharing this list. Later changes to it are seen by every reader.
		webList = mWebList;
	}
	
	/**
	 * 获取单独加载网页的的文章URL列表
	 */
	public static ArrayList<WebItem> getWebList(){
		return webList;
	}
	
	/** 
	 * 设置报纸显示屏幕宽
	 * @param w
	 */
	public static void setWidth(int w){
		width = w;
	}
	
	/**
	 * 获得报纸显示屏幕宽
	 * @return
	 */
	public static int getWidth(){
		return width;
	}
	
	/**
	 * 设置报纸显示屏幕高
	 * @param h
	 */
	public static void setHeight(int h){
		height = h;
	}
	
	/**
	 * 获得报纸显示屏幕高
	 * @return
	 */
	public static int getHeight(){
		return height;
	}
	
	/**
	 * 设置状态栏高度
	 * @param h 高度
	 */
	public static void setStatusBarHeight(int h){
		statusBarHeight = h;
	}
	
	/**
	 * 获得状态栏高度
	 */
	public static int getStatusBarHeight(){
		return statusBarHeight;
	}
	
	/**
	 * 设置报纸标题栏高度
	 * @param h 高度
	 */
	public static void setTitleBarHeight(int h){
		titleBarHeight = h;
	}
	
	/**
	 * 获得报纸标题栏高度
	 */
	public static int getTitleBarHeight(){
		return titleBarHeight;
	}
	
	/** 
	 * 存储栏目单URL
	 * @param tvUrl 栏目单路径
	 */
	public static void setJmdUrl(String tvUrl){
		jmdUrl = tvUrl;
	}
	
	/** 
	 * 获取栏目单URL
	 * @return 栏目单路径
	 */
	public static String getJmdUrl(){
		return jmdUrl;
	}
}
