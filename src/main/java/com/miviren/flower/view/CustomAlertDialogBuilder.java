package com.miviren.flower.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The builder of the app's alert dialogs (title, message and buttons).
 */
public class CustomAlertDialogBuilder extends AlertDialog.Builder {

	public CustomAlertDialogBuilder(Context context) {
		super(context);
	}
}
