/*
 * A small HTTP client. Build it with a URL, call Execute with GET (the only method), then read
 * getResponse. The body is decoded as UTF-8 through IOUtils.
 */
package com.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestClient {

	public enum RequestMethod {
		GET
	}

	private String url;
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	/**
	 * Sends the request; a 200 answer's body becomes the response, any other leaves it null.
	 */
	public void Execute(RequestMethod method) throws IOException {
		// Each call opens a fresh connection. The disconnect in finally still runs when reading
		// the status or the body throws.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method.name());
		try {
			// Any code other than 200 skips the read. The response field then keeps whatever it
			// held before this call, which is null for a new client.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				response = convertStreamToString(in);
				Utils.close(in);
			}
		} finally {
			connection.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}

	/**
	 * Reads the stream to its end as UTF-8 text.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		return IOUtils.readString(is, "UTF-8");
	}
}
