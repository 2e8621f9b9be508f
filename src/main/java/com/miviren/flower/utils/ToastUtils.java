package com.miviren.flower.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * A progress message: shown as soon as it is created and hidden again by cancel().
 */
public class ToastUtils {

	private Toast mToast;

	public ToastUtils(Context ctx, String text) {
		mToast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
		mToast.show();
	}

	public void cancel() {
		mToast.cancel();
	}
}
