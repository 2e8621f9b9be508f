package com.miviren.flower.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns face codes such as [微笑] in a text into face images. The table of codes is read from
 * the asset FACE_FILE, whose lines are "&lt;drawable file&gt;,&lt;code&gt;", e.g.
 * "face_1.png,[微笑]"; the image is the drawable of that file name in res/drawable.
 */
public class FaceConversionUtil {

	private static final String FACE_FILE = "face_list.txt";

	/** A face code: text in square brackets. */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil mFaceConversionUtil;

	/** Face code to drawable resource name. Replaced whole once getFileText has read the file. */
	private volatile Map<String, String> mFaceMap = new HashMap<String, String>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * Reads the face table from assets. Until it has run, texts are shown without faces.
	 */
	public void getFileText(Context context) {
		Map<String, String> faceMap = new HashMap<String, String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FACE_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int comma = line.indexOf(',');
				if (comma <= 0) {
					continue;
				}
				String fileName = line.substring(0, comma).trim();
				int dot = fileName.lastIndexOf('.');
				faceMap.put(line.substring(comma + 1).trim(), dot > 0 ? fileName.substring(0, dot) : fileName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		mFaceMap = faceMap;
	}

	/**
	 * The text with every known face code replaced by its image, sized to the text's line.
	 * Unknown codes stay as text.
	 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		Map<String, String> faceMap = mFaceMap;
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = FACE_PATTERN.matcher(str);
		while (matcher.find()) {
			String name = faceMap.get(matcher.group());
			if (name == null) {
				continue;
			}
			int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
