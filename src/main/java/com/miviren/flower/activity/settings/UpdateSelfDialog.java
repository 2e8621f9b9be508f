package com.miviren.flower.activity.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.miviren.flower.R;
import com.miviren.flower.bean.UpdateData;
import com.miviren.flower.utils.GetConfig;

/**
 * 版本更新提示框. Not an Activity: the dialog is built on the caller's screen, so ctx must be an
 * Activity.
 */
public class UpdateSelfDialog {

	/**
	 * Opens the dialog only when there is a download URL and the offered version code is above
	 * the installed one. It shows the description; accepting opens the URL to download the new
	 * version. Returns whether the dialog opened.
	 */
	public static boolean actionOpenUpdateDialog(final Context ctx, final UpdateData updateData) {
		boolean newer;
		try {
			newer = isNewer(updateData.getVersioncode(), GetConfig.getVerName(ctx));
		} catch (Exception e) {
			// No number to compare, so no dialog.
			return false;
		}
		if (updateData.getApploadurl() == null || !newer) {
			return false;
		}
		new AlertDialog.Builder(ctx)
				.setTitle(R.string.update_title)
				.setMessage(updateData.getDescribe())
				.setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateData.getApploadurl())));
					}
				})
				.setNegativeButton(R.string.update_later, null)
				.show();
		return true;
	}

	/**
	 * The app sends its version name as "versioncode" (ProtocolService.versionCheck), so the
	 * offered code is compared with the version name as numbers, part by part between the dots:
	 * "1.10" is above "1.9", and "2" above "1.0".
	 */
	private static boolean isNewer(String offered, String installed) {
		String[] a = offered.trim().split("\\."), b = installed.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
