package com.miviren.flower.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class GetConfig {

	/**
	 * The versionName of this package, or "" when it cannot be read.
	 */
	public static String getVerName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
