package com.miviren.flower.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.AddressBean;
import com.miviren.flower.bean.LocateCity;
import com.miviren.flower.photo.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	/** The delivery address picked for the cart's order, kept for the whole process. */
	public static AddressBean CART_SELECT_ADDRESS;

	/** File in the app's files folder that holds the last city-list response. */
	private static final String CITY_LIST_FILE = "citylist.json";

	/**
	 * CONSTELLATIONS[i] is the zodiac sign that starts in month i + 1. Capricorn is spelt as the
	 * profile screen's default text spells it.
	 */
	private static final String[] CONSTELLATIONS = { "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔蝎座" };
	/** CONSTELLATION_START_DAYS[i] is the day of month i + 1 on which CONSTELLATIONS[i] starts. */
	private static final int[] CONSTELLATION_START_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/**
	 * Reads a string &lt;meta-data&gt; of the application from the manifest, or null.
	 */
	public static String getMetaValue(Context ctx, String key) {
		try {
			Bundle metaData = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The Umeng app key, meta-data UMENG_APPKEY. */
	public static String getUmengKey(Context ctx) {
		return getMetaValue(ctx, "UMENG_APPKEY");
	}

	/** The distribution channel, meta-data UMENG_CHANNEL. */
	public static String getChannel(Context ctx) {
		return getMetaValue(ctx, "UMENG_CHANNEL");
	}

	/**
	 * Keeps the whole city-list response, so the cities can be had without the network.
	 */
	public static void saveCityListData(String json) {
		File file = new File(FlowerApplication.getInstance().getFilesDir(), CITY_LIST_FILE);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(json.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The cities of the saved city-list response, read as the online path reads it: every
	 * citylist[i].children[j] {id, text} becomes a LocateCity. Null when nothing was saved or
	 * the saved text does not parse.
	 */
	public static List<LocateCity> getCacheCityData(Context ctx) {
		File file = new File(ctx.getApplicationContext().getFilesDir(), CITY_LIST_FILE);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			int read = 0;
			while (read < buffer.length) {
				int n = in.read(buffer, read, buffer.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			JSONArray listJSONArray = new JSONObject(new String(buffer, 0, read, "UTF-8")).getJSONArray("citylist");
			List<LocateCity> cityList = new ArrayList<LocateCity>();
			for (int i = 0; i < listJSONArray.length(); i++) {
				JSONArray childrenJSONArray = listJSONArray.getJSONObject(i).getJSONArray("children");
				for (int c = 0; c < childrenJSONArray.length(); c++) {
					JSONObject childrenJSONObject = childrenJSONArray.getJSONObject(c);
					LocateCity locateCity = new LocateCity();
					locateCity.id = childrenJSONObject.getInt("id");
					locateCity.name = childrenJSONObject.getString("text");
					cityList.add(locateCity);
				}
			}
			return cityList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void deleteFile(File file) {
		FileUtils.deleteFile(file);
	}

	/**
	 * The zodiac sign of a birthday; month is 1-based (1 = January). Null for a month out of
	 * range.
	 */
	public static String getConstellation(int month, int day) {
		if (month < 1 || month > 12) {
			return null;
		}
		int index = day < CONSTELLATION_START_DAYS[month - 1] ? month - 2 : month - 1;
		return CONSTELLATIONS[(index + 12) % 12];
	}

	public static int dip2px(Context ctx, float dpValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context ctx, float spValue) {
		float fontScale = ctx.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
