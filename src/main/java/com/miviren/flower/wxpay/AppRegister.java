/*
 * Whenever this receiver gets a broadcast, it builds a WeChat API handle for the incoming context
 * and registers the app under the configured app id.
 */
package com.miviren.flower.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The app id is left unset here and supplied to registerApp instead.
		final IWXAPI iWXAPI = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		iWXAPI.registerApp(Constants.APP_ID);
		
	}
}
