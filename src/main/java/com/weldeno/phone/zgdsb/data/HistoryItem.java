/*
 * Holds one back issue's id, issue, cover and zip strings, copied with optString so that absent
 * keys become empty strings instead of throwing.
 */
package com.weldeno.phone.zgdsb.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史报纸
 */
public class HistoryItem implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String issue;
	public String cover;
	public String zip;
	
	public HistoryItem(JSONObject jsonObject) throws JSONException {
		id = jsonObject.optString("id");
		issue = jsonObject.optString("issue");
		cover = jsonObject.optString("cover");
		zip = jsonObject.optString("zip");
	}
}
