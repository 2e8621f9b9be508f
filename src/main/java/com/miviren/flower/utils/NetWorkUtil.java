/*
 * Reports whether the device has a connected active network, as read from ConnectivityManager;
 * both methods give the same answer.
 */
package com.miviren.flower.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * Same as isNetworkAvailable.
	 */
	public static boolean isNetWorkConnected(Context ctx) {
		return isNetworkAvailable(ctx);
	}
}
