package com.miviren.flower.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.miviren.flower.bean.ExpressMoney;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.ScreenManager;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Process-wide state: the logged-in user, the activity stack, the location client, the image
 * loader and the folders the cached images and lists are kept in.
 */
public class FlowerApplication extends Application {

	/** Message sent to mLocHandler when a location was found and saved. */
	private static final int MSG_LOCATION_CITY = 1;
	/** Message sent to mLocHandler when locating failed. */
	private static final int MSG_LOCATION_ERROR = 2;

	private static FlowerApplication instance;

	/** The logged-in user, null when nobody is logged in. */
	public UserInfo user;

	/** The location client. Screens set its options and call start(). */
	public LocationClient mLocationClient;

	/** Gets the location result; set by the screen that starts locating. */
	public Handler mLocHandler;

	/** The device model. */
	public String mobileCode;

	/** The device's own phone number, "" when it cannot be read. */
	public String phoneNumber;

	/** The freight rule fetched last, or null. */
	private ExpressMoney expressMoney;

	public static FlowerApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// Images are kept in memory and on disk unless a caller passes its own options.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);

		mobileCode = Build.MODEL;
		phoneNumber = readPhoneNumber();

		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new FlowerLocationListener());
	}

	/**
	 * The logged-in user, or null.
	 */
	public UserInfo isLogin() {
		return user;
	}

	/**
	 * Restores the user who was logged in when the app last ran, if any.
	 */
	public void login() {
		user = FlowerDBService.instance(this).autoLogin();
	}

	/**
	 * Makes the user the current one. The caller stores the user in the database itself.
	 */
	public void login(UserInfo user) {
		this.user = user;
	}

	public void logout() {
		user = null;
	}

	/**
	 * The activity stack: pushActivity, popActivity and orderPreviewAcitivity.
	 */
	public ScreenManager getActivityManager() {
		return ScreenManager.getScreenManager();
	}

	public ExpressMoney getExpressMoney() {
		return expressMoney;
	}

	public void setExpressMoney(ExpressMoney expressMoney) {
		this.expressMoney = expressMoney;
	}

	/** Folder of the cached splash ad images (screen_ad_image_&lt;i&gt;). */
	public File getScreenAdImageCacheDir() {
		return getCacheFolder("screen_ad");
	}

	/** Folder of the cached home banner images (home_banner_image_&lt;i&gt;). */
	public File getHomeBannerImageCacheDir() {
		return getCacheFolder("home_banner");
	}

	/** Folder of the cached knowledge list (knowledgelist.txt) and knowledge images. */
	public File getKnowledgeListCacheDir() {
		return getCacheFolder("knowledge");
	}

	private File getCacheFolder(String name) {
		File dir = new File(getCacheDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private String readPhoneNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			// Current Android may refuse the number to this app.
			return "";
		}
	}

	/**
	 * Saves each location the client reports and tells mLocHandler: MSG_LOCATION_CITY after a
	 * fix, MSG_LOCATION_ERROR otherwise. The names are stored with the meaning CityListActivity
	 * gives these keys, which the screens that show and use the city read: current_district holds
	 * the city and current_city the province; current_province holds the province too.
	 */
	private class FlowerLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// One fix per start(), so the next start() locates again.
			mLocationClient.stop();
			int what;
			if (location != null && location.getLocType() == BDLocation.TypeNetWorkLocation) {
				LOG.d("定位：" + location.getProvince() + location.getCity() + location.getDistrict());
				SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(FlowerApplication.this);
				prefs.putString("current_province", location.getProvince());
				prefs.putString("current_city", location.getProvince());
				prefs.putString("current_district", location.getCity());
				what = MSG_LOCATION_CITY;
			} else {
				what = MSG_LOCATION_ERROR;
			}
			if (mLocHandler != null) {
				mLocHandler.sendEmptyMessage(what);
			}
		}
	}
}
