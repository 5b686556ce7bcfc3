package com.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLUtils {

	public static void writeToFile(File target, String url) throws IOException {
		if (Utils.isEmpty(url) || !url.startsWith("http://")) {
			throw new IllegalArgumentException(LogUtils.formatError(url, "url format error."));
		}
		if (!target.exists()) {
			target.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(target);
		InputStream in = null;
		HttpURLConnection connection = null;
		try {
			URL mUrl = new URL(url);
			connection = (HttpURLConnection) mUrl.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			int response = connection.getResponseCode();
			if (response == 200) {
				in = connection.getInputStream();
				byte[] buffer = new byte[1024];
				int c;
				while (true) {
					c = in.read(buffer, 0, 1024);
					if (c == -1) {
						break;
					}
					out.write(buffer, 0, c);
				}
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			Utils.close(in);
			Utils.close(out);
		}
	}

	public static byte[] readByte(String url) throws IOException {
		byte[] result = null;
		if (Utils.isEmpty(url) || !url.startsWith("http://")) {
			return null;
		}
		URL mUrl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(3000);
		int response = connection.getResponseCode();
		// With any status other than 200, result stays null and null is returned after
		// disconnecting. Example: a Content-Length of 5000 with 4096 bytes received makes this
		// method return null.
		if (response == 200) {
			InputStream in = connection.getInputStream();
			long totalSize = connection.getContentLength();
			result = IOUtils.readByte(in);
			// an incomplete body or unknown length counts as a failed read
			if ((result.length < totalSize) || (totalSize == -1)) {
				return null;
			}
		}
		connection.disconnect();
		return result;
	}

	public static String readString(String url, String charsetName) throws IOException {
		byte[] byteContent = readByte(url);
		try {
			return new String(byteContent, charsetName);
		} catch (Exception e) {
			throw new UnsupportedEncodingException(LogUtils.formatError(charsetName, "this encode is not supported."));
		}
	}

}
