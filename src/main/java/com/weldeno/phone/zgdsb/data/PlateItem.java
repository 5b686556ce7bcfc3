/*
 * Copies one page's version, json and thumbnail strings from JSON, with missing keys giving empty
 * strings, and keeps newsData as a JSONArray that is null when the key is absent or not an array.
 */
package com.weldeno.phone.zgdsb.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个版面
 *
 */
public class PlateItem {

	/** 版面名称 */
	public String version;
	/** 版面JSON */
	public String json; 
	
	public String thumbnail; // 版面缩略图
	
	public JSONArray newsData; // 新闻数据
	
	public PlateItem(JSONObject jsonObject) throws JSONException {	
		version = jsonObject.optString("version");
		json = jsonObject.optString("json");
		thumbnail = jsonObject.optString("thumbnail");
		newsData = jsonObject.optJSONArray("newsData"); // 设置新闻数据
	}
}
