/*
 * Static helpers for empty strings, closing streams quietly and checking external storage.
 */
package com.utils;

import android.os.Environment;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Closes quietly; a null stream is skipped.
	 */
	public static void close(Closeable closeable) {
		// Any IOException is swallowed, so this call can sit in cleanup code without a try of its
		// own.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean checkSDCard() {
		// Returns true only for a card mounted read-write; MEDIA_MOUNTED_READ_ONLY counts as no
		// card.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Bytes free on the external storage.
	 */
	public static long getAvailableStore() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}
}
