/*
 * Wraps JSONObject parsing so that callers test for null instead of catching JSONException. The
 * error is only printed.
 */
package com.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	/**
	 * Parses the text as a JSON object; text that is no JSON object gives null.
	 */
	public static JSONObject stringToJson(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
