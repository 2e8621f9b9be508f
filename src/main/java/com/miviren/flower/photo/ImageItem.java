package com.miviren.flower.photo;

import android.graphics.Bitmap;

/**
 * One picked image: its file path and, when decoded, its bitmap.
 */
public class ImageItem {

	/**
	 * Public so callers may set it directly; getImagePath returns this same field.
	 */
	public String imagePath;

	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
