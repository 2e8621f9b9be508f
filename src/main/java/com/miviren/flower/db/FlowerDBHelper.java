/*
 * Process-wide SQLiteOpenHelper for flower.db; getInstance lazily creates one shared instance, and
 * onCreate builds every table from SQL strings supplied by FlowerDBService the first time the
 * database is opened.
 */
package com.miviren.flower.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miviren.flower.utils.LOG;

/**
 * Basic information of information management system database
 */
public class FlowerDBHelper extends SQLiteOpenHelper {

	/**
	 * Changing this makes existing databases go through onUpgrade instead of onCreate.
	 */
	public static final int DATABASE_VERSION = 1;
	/**
	 * Shared instance, set once by getInstance and then reused, so the Context from the first call
	 * is the one kept.
	 */
	private static FlowerDBHelper dh;

	/**
	 * Synchronized so two threads calling at once cannot each create a helper.
	 */
	public static synchronized FlowerDBHelper getInstance(Context mContext) {

		if (null == dh) {
			dh = new FlowerDBHelper(mContext);
		}
		return dh;
	}

	private FlowerDBHelper(Context mContext) {
		// A null CursorFactory means the default cursors are used.
		super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		LOG.d("Flower DataBaseHelper()");
	}

	/**
	 * SQLiteOpenHelper calls this only when flower.db does not exist yet; the seven statements run
	 * in the order written, then their SQL is logged.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LOG.d("FlowerDataBsee is  onCreate()");
		String initShoppingCartTable = FlowerDBService.initShoppingCartTable();
		// Search history table
		String initSearchHistoryTable = FlowerDBService.initSearchHistoryTable();
		// User login table
		String initUserTable = FlowerDBService.initUserTable();
		String createFavoriteTable = FlowerDBService.initFavoriateTable();
		String initOrderTable = FlowerDBService.createOrderTable();
		String initFlowerPushTable = FlowerDBService.createFlowerPushTable();
		String initPriaseTable = FlowerDBService.createPriaseTable();
		db.execSQL(initShoppingCartTable);
		db.execSQL(initSearchHistoryTable);
		db.execSQL(initUserTable);
		db.execSQL(createFavoriteTable);
		db.execSQL(initOrderTable);
		db.execSQL(initFlowerPushTable);
		db.execSQL(initPriaseTable);
		
		LOG.d("devtag", "创建购物车表 SQL =  " + initShoppingCartTable);
		LOG.d("devtag", "创建搜索历史表 SQL =  " + initSearchHistoryTable);
		LOG.d("devtag", "创建用户表 SQL =  " + initUserTable);
		LOG.d("devtag", "创建收藏表SQL =  " + createFavoriteTable);
		LOG.d("devtag", "创建订单表SQL =  " + initOrderTable);
		LOG.d("devtag", "创建推送消息表SQL =  " + initFlowerPushTable);
		LOG.d("devtag", "创建已赞社区表SQL =  " + initPriaseTable);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LOG.d("SQLiteOpenHelper onUpgrade()");
	}
	
	public static final String DATABASE_NAME = "flower.db";
}
