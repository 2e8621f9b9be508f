/*
 * Stand-in for MobclickAgent of the Umeng analytics SDK, which no registry serves. The app only
 * opens and closes an analytics session in onResume/onPause and uses no result, so both calls
 * do nothing here: nothing is recorded and nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context, String appKey, String channel) {
	}

	public static void onPause(Context context) {
	}
}
