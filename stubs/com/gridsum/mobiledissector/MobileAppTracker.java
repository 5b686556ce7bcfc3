/*
 * Stand-in for the analytics SDK's tracker, which no package registry serves. The app calls only
 * these three hooks; this stand-in records nothing and sends nothing.
 */
package com.gridsum.mobiledissector;

import android.content.Context;

public class MobileAppTracker {

	public static void initialize(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
