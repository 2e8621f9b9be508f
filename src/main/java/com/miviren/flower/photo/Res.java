package com.miviren.flower.photo;

import android.content.Context;

/**
 * Holds the application context for the picture picker.
 */
public class Res {

	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}
}
