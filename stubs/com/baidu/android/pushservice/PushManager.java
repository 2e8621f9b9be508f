/*
 * Stand-in for PushManager of the Baidu push SDK, which no registry serves (only server-side
 * SDKs are published). No push server is contacted: startWork makes the bind result on this
 * machine (the app id from the api key; a user id and channel id made once and kept in this
 * stand-in's own preferences file) and sends it to the app's push receiver as a RECEIVE
 * broadcast, which PushMessageReceiver turns into onBind. No message is ever made up here.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final String PREFS_NAME = "baidu_push_stub";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_CHANNEL_ID = "channel_id";

	/**
	 * loginType 0 is the api key login, the only one the app uses. A missing api key fails the
	 * bind (errorCode 1, no ids).
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 1);
		} else {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String userId = prefs.getString(KEY_USER_ID, null);
			String channelId = prefs.getString(KEY_CHANNEL_ID, null);
			if (userId == null || channelId == null) {
				UUID uuid = UUID.randomUUID();
				userId = Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE);
				channelId = Long.toString(uuid.getLeastSignificantBits() & Long.MAX_VALUE);
				prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_CHANNEL_ID, channelId).commit();
			}
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
			intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
			intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
			intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		}
		context.sendBroadcast(intent);
	}

	/**
	 * This stand-in shows no notifications, so the builder is not used.
	 */
	public static void setNotificationBuilder(Context context, int id,
			CustomPushNotificationBuilder builder) {
	}
}
