/*
 * Fetches a URL and returns the body parsed as a JSON object.
 */
package com.weldeno.phone.zgdsb.logic;

import com.utils.RestClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器json数据
 */
public class NetJson {

	/**
	 * Fetches the URL and parses its answer; no answer throws JSONException.
	 */
	public static JSONObject getJson(String url) throws JSONException {
		RestClient client = new RestClient(url);
		try {
			client.Execute(RestClient.RequestMethod.GET);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The IOException above is only printed. So a network failure and a non-200 answer both
		// arrive here as a null response and surface as a JSONException.
		if (client.getResponse() == null) {
			throw new JSONException("no answer from " + url);
		}
		return new JSONObject(client.getResponse());
	}
}
