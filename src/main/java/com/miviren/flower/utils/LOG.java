package com.miviren.flower.utils;

import android.util.Log;

import com.miviren.flower.BuildConfig;

/**
 * Debug logging. Messages are written to logcat only while BuildConfig.DEBUG is true.
 */
public final class LOG {

	private static final String TAG = "flower";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
