/*
 * Formats error text. For example, formatError("a", "b") gives "[a] b".
 */
package com.utils;

public class LogUtils {

	public static String formatError(String subject, String message) {
		return "[" + subject + "] " + message;
	}
}
