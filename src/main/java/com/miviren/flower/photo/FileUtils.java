package com.miviren.flower.photo;

import android.graphics.Bitmap;

import com.miviren.flower.app.FlowerApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Folder of the saved pictures (no trailing '/'): "photo" in the app's own folder on external
	 * storage, which needs no permission, or in its internal files folder while external storage
	 * is not available.
	 */
	public static String SDPATH = getPhotoDir().getAbsolutePath();

	private static File getPhotoDir() {
		FlowerApplication app = FlowerApplication.getInstance();
		File dir = app.getExternalFilesDir("photo");
		return dir != null ? dir : new File(app.getFilesDir(), "photo");
	}

	/**
	 * Writes the bitmap as PNG to SDPATH + "/" + picName + ".png", creating SDPATH if it is
	 * missing.
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, picName + ".png"));
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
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
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
