package com.miviren.flower.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the SQLite databases shipped in assets. On first use a database is copied to the app's
 * databases folder and opened read-only there; the handle is kept open and reused.
 */
public class AssetsDatabaseManager {

	private static AssetsDatabaseManager mInstance;

	private Context mContext;

	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Creates the manager on the first call; later calls from the same application do nothing.
	 */
	public static synchronized void initManager(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new AssetsDatabaseManager(context);
		}
	}

	/**
	 * The manager, or null before initManager.
	 */
	public static AssetsDatabaseManager getAssetsDatabaseManager() {
		return mInstance;
	}

	/**
	 * The database assets/name, copied to the databases folder if it is not there yet. Null when
	 * it cannot be copied.
	 */
	public synchronized SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase db = databases.get(name);
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = mContext.getDatabasePath(name);
		if (!file.exists() && !copyAsset(name, file)) {
			return null;
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		databases.put(name, db);
		return db;
	}

	private boolean copyAsset(String name, File dest) {
		dest.getParentFile().mkdirs();
		File tmp = new File(dest.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mContext.getAssets().open(name);
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			// Renamed only when complete, so a broken copy is never opened.
			return tmp.renameTo(dest);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
