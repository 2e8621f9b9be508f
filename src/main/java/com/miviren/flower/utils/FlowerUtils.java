package com.miviren.flower.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.security.MessageDigest;

public class FlowerUtils {

	/**
	 * The autocode sent beside the imei: the lower-case hex MD5 digest of the given value (UTF-8).
	 */
	public static String md5Params(String params) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(params.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present.
			throw new IllegalStateException(e);
		}
	}

	public static void showLongToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so that it shows all rows
	 * without scrolling inside a scroll view. Call it after setAdapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * The height for the popup that holds the list: the height setListViewHeightBasedOnChildren
	 * gave it.
	 */
	public static int resetPop(ListView listView) {
		return listView.getLayoutParams().height;
	}
}
