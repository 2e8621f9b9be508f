/*
 * Stand-in for LocationClient of the Baidu location SDK, which no registry serves as a jar (only
 * as an AAR that does not resolve here). No position is measured: start() reports, posted on the
 * main looper, the province, city and district named by the system properties
 * flower.location.province, flower.location.city and flower.location.district, or a failed fix
 * (TypeServerError) when none of them is set.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			String province = System.getProperty("flower.location.province");
			String city = System.getProperty("flower.location.city");
			String district = System.getProperty("flower.location.district");
			BDLocation location;
			if (province == null && city == null && district == null) {
				location = new BDLocation(BDLocation.TypeServerError, null, null, null);
			} else {
				location = new BDLocation(BDLocation.TypeNetWorkLocation, province, city, district);
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mHandler.removeCallbacks(mReport);
		mHandler.post(mReport);
	}

	/**
	 * Drops a report that start() posted and that has not been delivered yet.
	 */
	public void stop() {
		mHandler.removeCallbacks(mReport);
	}
}
