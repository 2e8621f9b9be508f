package com.miviren.flower.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Images kept on the device: the cached splash ads, home banners and knowledge images, with the
 * copies bundled in assets as the fallback.
 */
public class BitmapUtil {

	/** Assets folder of the bundled splash ad images. */
	public static String LOCAL_SCREEN_ADIMAGES_ASSET_PATH = "screen_ad_image";
	/** Assets folder of the bundled home banner images. */
	public static String LOCAL_HOME_BANNER_ASSET_PATH = "home_banner_image";
	/** Assets folder of the bundled knowledge images, named as the last segment of their URLs. */
	public static String LOCAL_KNOWLEDGE_IMAGE_ASSET_PATH = "knowledge_image";

	/** Longest side of a bitmap after small(). */
	private static final int SMALL_SIZE = 480;

	/**
	 * The images saved in dir, or when there are none the images in assets/assetPath. Both are
	 * ordered by the number at the end of the name (screen_ad_image_2 before screen_ad_image_10).
	 */
	public static List<Bitmap> getLocalScreenAdImages(Context ctx, File dir, String assetPath) {
		List<Bitmap> images = new ArrayList<Bitmap>();
		File[] files = dir.listFiles();
		if (files != null) {
			String[] names = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				names[i] = files[i].getName();
			}
			sortByIndex(names);
			for (String name : names) {
				Bitmap b = BitmapFactory.decodeFile(new File(dir, name).getAbsolutePath());
				if (b != null) {
					images.add(b);
				}
			}
		}
		if (images.isEmpty()) {
			try {
				String[] names = ctx.getAssets().list(assetPath);
				if (names != null) {
					sortByIndex(names);
					for (String name : names) {
						Bitmap b = decodeAsset(ctx, assetPath + "/" + name);
						if (b != null) {
							images.add(b);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return images;
	}

	/**
	 * Writes the bitmap to dir/name, replacing any earlier file, and creates dir if it is
	 * missing. A name ending in ".png" is written as PNG, any other as JPEG.
	 */
	public static void saveAdScreenBitmap(File dir, String name, Bitmap bitmap) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			if (name.toLowerCase().endsWith(".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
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
	 * dir/fileName if it is there, else assets/assetPath/fileName, else null.
	 */
	public static Bitmap getLocalImage(Context ctx, File dir, String assetPath, String fileName) {
		File file = new File(dir, fileName);
		if (file.exists()) {
			Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (b != null) {
				return b;
			}
		}
		return decodeAsset(ctx, assetPath + "/" + fileName);
	}

	/**
	 * Reads a text file: UTF-8 when it starts with the UTF-8 byte-order mark, else GBK, the
	 * encoding the knowledge list cache is written in.
	 */
	public static String convertCodeAndGetText(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		byte[] bytes;
		try {
			bytes = new byte[(int) new File(path).length()];
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			bytes = Arrays.copyOf(bytes, read);
		} finally {
			in.close();
		}
		if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf) {
			return new String(bytes, 3, bytes.length - 3, "UTF-8");
		}
		return new String(bytes, "GBK");
	}

	/**
	 * A copy scaled down so that its longer side is at most SMALL_SIZE pixels; a bitmap already
	 * that small is returned as it is.
	 */
	public static Bitmap small(Bitmap bitmap) {
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= SMALL_SIZE) {
			return bitmap;
		}
		float scale = (float) SMALL_SIZE / longer;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static Bitmap decodeAsset(Context ctx, String path) {
		InputStream in = null;
		try {
			in = ctx.getAssets().open(path);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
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
	 * Orders names by the number after their last '_' (names without one by name).
	 */
	private static void sortByIndex(String[] names) {
		Arrays.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				long ia = index(a);
				long ib = index(b);
				if (ia != ib) {
					return ia < ib ? -1 : 1;
				}
				return a.compareTo(b);
			}
		});
	}

	private static long index(String name) {
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		try {
			return Long.parseLong(base.substring(base.lastIndexOf('_') + 1));
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}
}
