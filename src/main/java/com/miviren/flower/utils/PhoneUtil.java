package com.miviren.flower.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id sent with every request as imei.
 */
public class PhoneUtil {

	private static final String DEVICE_ID_KEY = "device_id";

	/**
	 * Returns the same non-null id on every call. The first call takes the telephony device id,
	 * or a random UUID where the device gives none (current Android no longer lets an ordinary
	 * app read it), and keeps it in preferences; later calls return the kept value.
	 */
	public static synchronized String getIMEI(Context ctx) {
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(ctx);
		String id = prefs.getString(DEVICE_ID_KEY, null);
		if (TextUtils.isEmpty(id)) {
			try {
				TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				id = tm.getDeviceId();
			} catch (Exception e) {
				id = null;
			}
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
			}
			prefs.putString(DEVICE_ID_KEY, id);
		}
		return id;
	}
}
