package com.miviren.flower.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.miviren.flower.app.FlowerApplication;

/**
 * The state of the device's network, read from ConnectivityManager. The instance methods use the
 * application's context.
 */
public class NetworkStatus {

	private static NetworkStatus instance;

	private NetworkStatus() {
	}

	public static synchronized NetworkStatus getInstance() {
		if (instance == null) {
			instance = new NetworkStatus();
		}
		return instance;
	}

	/** True when the active network is connected. */
	public boolean isConnected() {
		return isNetWorking(FlowerApplication.getInstance());
	}

	/** True only when the active network is a connected Wi-Fi network. */
	public boolean isWiFiConnected() {
		return getConnectionType(FlowerApplication.getInstance()) == ConnectionListener.CONN_WIFI;
	}

	/** True when the active network is connected. */
	public static boolean isNetWorking(Context ctx) {
		NetworkInfo info = getActiveNetworkInfo(ctx);
		return info != null && info.isConnected();
	}

	/**
	 * The network type sent to the server as netstatus: one of the ConnectionListener.CONN_
	 * values as text ("0" none, "1" Wi-Fi, "2" 2G, "3" 3G, "4" 4G or newer).
	 */
	public static String getNetworkType(Context ctx) {
		return String.valueOf(getConnectionType(ctx));
	}

	private static int getConnectionType(Context ctx) {
		NetworkInfo info = getActiveNetworkInfo(ctx);
		if (info == null || !info.isConnected()) {
			return ConnectionListener.CONN_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return ConnectionListener.CONN_WIFI;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return ConnectionListener.CONN_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return ConnectionListener.CONN_4G;
		default:
			return ConnectionListener.CONN_3G;
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
