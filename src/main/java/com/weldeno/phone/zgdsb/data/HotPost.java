/*
 * Reads a hotspot's x, y and article link from JSON; x and y are parsed from strings, so a missing
 * or non-numeric value throws NumberFormatException.
 */
package com.weldeno.phone.zgdsb.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转热点
 */
public class HotPost {
	public double x;
	public double y;
	public String article; // 跳转URL
	
	public HotPost(JSONObject jsonObject) throws JSONException {
		x = Double.parseDouble(jsonObject.optString("x"));
		y = Double.parseDouble(jsonObject.optString("y"));
		article = jsonObject.optString("article");
	}
}
