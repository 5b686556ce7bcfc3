/*
 * Reports whether the device has an active network in the CONNECTED state. A missing connectivity
 * service, a null active network or any exception thrown along the way all count as no connection.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null) {
				NetworkInfo info = connManager.getActiveNetworkInfo();
				if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED)) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
