package com.miviren.flower.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the whole app, opened on the application context, so a value written
 * on one screen is read back on another.
 */
public class SharedPreferencesUtil {

	private static final String PREFS_NAME = "flower_prefs";

	private SharedPreferences mPrefs;

	private SharedPreferencesUtil(Context ctx) {
		mPrefs = ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The wrapper is cheap: Android keeps one SharedPreferences object per file name.
	 */
	public static SharedPreferencesUtil getInstance(Context ctx) {
		return new SharedPreferencesUtil(ctx);
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}
}
