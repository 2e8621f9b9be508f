package com.miviren.flower.bean;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, read once from the given activity.
 */
public class ScreenInfo {
	private int width;//screen width in pixels
	private int height;//screen height in pixels

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
