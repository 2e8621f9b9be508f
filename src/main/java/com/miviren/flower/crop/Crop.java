package com.miviren.flower.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picks an image with the system picker and crops it with the platform crop action. The results
 * come back to the activity's onActivityResult under REQUEST_PICK and REQUEST_CROP.
 */
public class Crop {

	public static final int REQUEST_PICK = 9162;
	public static final int REQUEST_CROP = 6709;

	private Intent cropIntent;

	/**
	 * @param source
	 *            the image to crop
	 */
	public Crop(Uri source) {
		cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(source, "image/*");
		cropIntent.putExtra("crop", "true");
	}

	/**
	 * @param output
	 *            where the cropped image is written
	 */
	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/**
	 * @param circle
	 *            true for the round avatar crop, which is cut as a square (aspect 1:1)
	 */
	public Crop setCropType(boolean circle) {
		if (circle) {
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
		}
		return this;
	}

	public void start(Activity activity) {
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	/**
	 * The Uri of the cropped image in the crop result.
	 */
	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}
}
