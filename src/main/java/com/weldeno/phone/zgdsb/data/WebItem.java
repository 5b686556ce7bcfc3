/*
 * Pairs a version name given by the caller with the title and vHtml read from JSON;
 * WebReadActivity matches vHtml against the current URL.
 */
package com.weldeno.phone.zgdsb.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单独加载版面
 */
public class WebItem {

	/** 版面名称 */
	public String version;
	/** 版面单独加载的地址 */
	public String vHtml; 
	/** 标题 */
	public String title;
	
	public WebItem(String ver, JSONObject jsonObject) throws JSONException {	
		this.version = ver;
		title = jsonObject.optString("title");
		vHtml = jsonObject.optString("vHtml");
	}
}
