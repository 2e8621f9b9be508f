/*
 * Stand-in for the receiver base class of the Baidu push SDK, which no registry serves (only
 * server-side SDKs are published). Nothing is received from any push server here: PushManager's
 * startWork sends the bind result as a RECEIVE broadcast to the app's own package, and a message
 * arrives only when someone sends a MESSAGE broadcast with the message in EXTRA_MESSAGE. This
 * class turns those broadcasts into onBind and onMessage.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	/** Extras of a MESSAGE broadcast. */
	public static final String EXTRA_MESSAGE = "message_string";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	/** Extras of the bind result that PushManager.startWork sends. */
	static final String EXTRA_ERROR_CODE = "error_code";
	static final String EXTRA_APP_ID = "app_id";
	static final String EXTRA_USER_ID = "user_id";
	static final String EXTRA_CHANNEL_ID = "channel_id";
	static final String EXTRA_REQUEST_ID = "request_id";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_RECEIVE.equals(action)) {
			onBind(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0),
					intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
					intent.getStringExtra(EXTRA_CHANNEL_ID), intent.getStringExtra(EXTRA_REQUEST_ID));
		} else if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE),
					intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		}
	}

	/**
	 * errorCode 0 means the bind succeeded and the ids are set.
	 */
	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);
}
