/*
 * Deletes everything inside the app's cache folder but keeps the folder itself. An item that
 * cannot be removed is logged and skipped, and the loop goes on.
 */
package com.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class DataCleanManager {

	/**
	 * Empties the app's internal cache folder.
	 */
	public static void cleanInternalCache(Context context) {
		File[] items = context.getCacheDir().listFiles();
		if (items != null) {
			for (File item : items) {
				try {
					FileUtils.deleteFile(item);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
