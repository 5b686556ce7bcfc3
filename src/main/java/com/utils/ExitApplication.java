/*
 * Screens register through the one shared instance, and exit finishes them in the order they were
 * added. It then empties the list, so a later exit touches none of them again.
 */
package com.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps every screen that registers, so that quitting can finish them all.
 */
public class ExitApplication {

	private static ExitApplication instance;
	private List<Activity> activities = new LinkedList<Activity>();

	/**
	 * The instance is created lazily, and the method is synchronized so that two threads can never
	 * build two separate registries.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
