/*
 * Keeps the app's local SQLite data behind one shared object obtained from instance(Context):
 * shopping cart, search history, the logged-in user, favorites, orders, likes and push messages.
 * The static builders return CREATE TABLE statements as strings. Most instance methods take a
 * database from FlowerDBHelper, run one query or write, and close it in a finally block. The open
 * connection sits in the shared db field, so isLogin and delProduct(data, type) work on whatever
 * their caller opened, while invalidate and isExists open and close their own; this is why the
 * cart methods open the writable database only after those checks. Cart rows use product_type 1
 * for flowers and 2 for pots, and a pot added with a flower id records it in parent_id so it can
 * be listed, priced and deleted with that flower.
 */
package com.miviren.flower.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.miviren.flower.bean.FlowerBean;
import com.miviren.flower.bean.FlowerPushBean;
import com.miviren.flower.bean.Flowerpot;
import com.miviren.flower.bean.KnowledgeBean;
import com.miviren.flower.bean.OrderBean;
import com.miviren.flower.bean.OrderProductBean;
import com.miviren.flower.bean.Product;
import com.miviren.flower.bean.ProductDetail;
import com.miviren.flower.bean.SearchBean;
import com.miviren.flower.bean.TopicBean;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one instance is ever built, by instance(Context); its db, selection and selectionArgs
 * fields are scratch state that methods overwrite, not data carried from one call to the next.
 */
public class FlowerDBService {

	/**
	 * Table names feed both the CREATE builders and most queries, but deleteHistory and
	 * getPushFlowerList spell search_history and flower_push_table out literally, so those strings
	 * must change together with these constants.
	 */
	public  static final String SEARCH_HISTORY_TABLE = "search_history";
	public static final String FAVORITE_TABLE = "favorite_table";
	
	private static final String USER_TABLE = "user_table";
	public static final String ORDER_TABLE = "order_table";
	/**
	 * The stored table name is this string value as written; addPriase, getPriaseState and
	 * createPriaseTable reach the table only through this constant.
	 */
	public static final String PRIASE_TABLE = "priase_talse";
	public static final String FLOWER_PUSH_TABLE = "flower_push_table";
	
	/**
	 * A favorite row is identified by item id, type and user id together; queryFavorite and
	 * delFavorite match on all three, so the same item id under another type or user is a separate
	 * favorite.
	 */
	private static final String FAVORITE_ID = "id";
	private static final String FAVORITE_NAME = "name";
	private static final String FAVORITE_TYPE = "type";
	
	/**
	 * Every push column is declared NOT NULL in createFlowerPushTable, so addFlowerPush needs all
	 * five bean fields set for its insert to succeed.
	 */
	public static final String FLOWER_PUSH_ID = "flower_push_id";
	public static final String FLOWER_PUSH_TITLE = "flower_push_title";
	public static final String FLOWER_PUSH_CONTENT = "flower_push_content";
	public static final String FLOWER_PUSH_TIME = "flower_push_time";
	public static final String FLOWER_PUSH_NAME = "flower_push_name";
	
	
	/**
	 * A like is one row pairing a user id with a topic id; getPriaseState only checks that at
	 * least one row for the pair exists.
	 */
	public static final String PRIASE_USERID = "priase_userid";
	public static final String PRIASE_TOPICID = "priase_topicid";
	
	/**
	 * The user table keeps one row per user_id: login() updates an existing row for the id and
	 * inserts only when none is found.
	 */
	private static final String USER_ID = "user_id";
	private static final String USER_NAME = "user_name";
	private static final String USER_SEX = "user_sex";
	private static final String IMG = "img";
	/**
	 * INTERGRAL, USER_INTEGRAL and TOTAL_MONEY all hold the column name integral, so they are
	 * interchangeable in queries and the user and cart tables each get a single integral column.
	 */
	public static final String INTERGRAL = "integral";
	private static final String USER_PHONE = "user_phone";
	private static final String LOGIN_STATE = "login_state";
	private static final String LAST_LOGIN = "last_login";
	private static final String USER_BRITHDAY = "user_brithday";
	private static final String USER_XINGZUO = "user_xingzuo";
	private static final String USER_AVATAR = "user_avatar";
	private static final String USER_INTEGRAL = "integral";
	
	/**
	 * delOrder writes the column name number literally rather than through ORDER_NUMBER, so a
	 * rename here has to be made there too.
	 */
	public static final String ORDER_NUMBER =  "number";
	public static final String ORDER_TYPE = "order_type";
	
	
	public static final String _ID = "_id";

	public static final String SEARCH_KEY = "search_key";
	public static final String SEARCH_TIME = "search_time";
	/**
	 * The leading space lets these be appended straight after a column name; the query methods
	 * below write their own " ASC" and " DESC" inline instead.
	 */
	public static final String ORDER_ASC = " ASC";
    public static final String ORDER_DESC = " DESC";
	/**
	 * Appended right after TYPE_INTEGER for _id; with AUTOINCREMENT SQLite records the highest id
	 * per table in sqlite_sequence, which is what cleanTable and deleteHistory reset.
	 */
	public static final String PRIMARY_KEY = "PRIMARY KEY AUTOINCREMENT ";
	public static final String NOT_NULL = "NOT NULL";

	/**
	 * Each type is padded with spaces on both sides because the builders append it directly
	 * between a column name and NOT_NULL or PRIMARY_KEY, which carry no spaces of their own.
	 */
	public static final String TYPE_BOOLEAN = " BOOLEAN ";
	public static final String TYPE_DOUBLE = " DOUBLE ";
	public static final String TYPE_FLOAT = " FLOAT ";
	public static final String TYPE_LONG = " LONG ";
	public static final String TYPE_TEXT = " TEXT ";
	public static final String TYPE_INTEGER = " INTEGER ";

	public static final String CREATE_TABLE = "CREATE TABLE ";
	public static final String COMMA = ",";
	public static final String LEFT_PAREN = " (";
	/**
	 * The closing constant also carries the semicolon, so each builder ends its statement with it.
	 */
	public static final String RIGHT_PAREN = " );";
	
	public static final String CART_TABLE = "shopping_cart"; // 购物车表名
	public static final String PRODUCT_NAME = "name";

	/**
	 * Holds 1 for flower rows written by add2Cart and 2 for pot rows written by either
	 * addPot2Cart.
	 */
	public static final String PRODUCT_TYPE = "product_type";
	public static final String PRODUCT_ID = "pid";
	public static final String IMAGE_URL = "imgurl";

	public static final String TOTAL_MONEY = "integral";
	/**
	 * Declared TEXT in the cart table even though the cart methods read it with getInt and add to
	 * it.
	 */
	public static final String COUNT = "quantity";
	public static final String PRICE = "price";
	/**
	 * Stored as the strings "1" or "0"; the price totals only count rows whose value is "1".
	 */
	public static final String SELECTED = "selected";
	
	/**
	 * Set only by addPot2Cart(product, id); flower rows and pots added through
	 * addPot2Cart(product) leave it empty.
	 */
	private static final String PARENT_ID = "parent_id";

	private static FlowerDBService instance;
	/**
	 * Taken once in the constructor; every database used by this class comes from it.
	 */
	private FlowerDBHelper mHelper;
	private Context ctx;
	/**
	 * The connection currently in use; most methods assign it, work on it and close it, and many
	 * also reset it to null afterwards.
	 */
	private SQLiteDatabase db;
	/**
	 * Static, so all table builders share it; each one replaces it with a fresh builder before
	 * appending, so no text from an earlier call leaks into the next statement.
	 */
	private static StringBuilder sb;
	/**
	 * Several methods store their WHERE clause and arguments here instead of in locals, and
	 * getPotTotalMoney overwrites them inside its loop.
	 */
	private String selection;
	private String[] selectionArgs;

	/**
	 * Stores one order row; orderType goes in as a string, and the INTEGER column's affinity turns
	 * "2" back into the number 2, which is why queryOrder can read it with getInt.
	 */
	public boolean subumitOrder(String orderid, int orderType){
		boolean isok = false;
		try {
			db = mHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(ORDER_NUMBER, orderid);
			values.put(ORDER_TYPE, orderType+"");
			// insert returns the new row id or -1 on failure, so any positive value means the row
			// was written.
			if (db.insert(ORDER_TABLE, null, values) > 0) {
				isok = true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return isok;
	}
	
	/**
	 * Returns the stored order with this number; null when there is none or the query fails.
	 */
	public OrderBean queryOrder(String number){
		
		Cursor cursor = null;
		try {
			db = mHelper.getReadableDatabase();
			cursor = db.query(ORDER_TABLE, null,
					ORDER_NUMBER + "=?", new String[] { number }, null, null, null);
			// Only the first returned row is read; if several orders share a number, whichever
			// SQLite returns first wins, since no ordering is given.
			if (cursor != null&&cursor.moveToFirst()) {
					OrderBean order = new OrderBean();
					order.setIndentNumber(cursor.getString(cursor.getColumnIndex(ORDER_NUMBER)));
					order.setOrderType(cursor.getInt(cursor.getColumnIndex(ORDER_TYPE)));					
				return order;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * Deletes every order row carrying this number and reports true when at least one row went.
	 */
	public boolean delOrder(String orderid){
		boolean isok = false;
		try {
			db = mHelper.getWritableDatabase();
			String whereClause = "number=?";
			String whereArgs[] = { orderid };
			if (db.delete(ORDER_TABLE, whereClause, whereArgs) > 0) {
				isok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return isok;
	}

	private FlowerDBService(Context ctx) {
		this.ctx = ctx;
		mHelper = FlowerDBHelper.getInstance(ctx);
	}

	/**
	 * Synchronized so two first calls cannot build two instances; the context from the first call
	 * is the one kept and later arguments are ignored.
	 */
	public synchronized static FlowerDBService instance(Context ctx) {
		if (instance == null) {
			instance = new FlowerDBService(ctx);
		}
		return instance;
	}

	/** 创建购物车表 */
	public static String initShoppingCartTable() {

		// parent_id is the only column without NOT NULL, so every cart insert must supply pid,
		// name, product_type, imgurl, price, quantity, selected and integral or SQLite rejects the
		// row.
		sb = new StringBuilder();
		sb.append(CREATE_TABLE).append(CART_TABLE).append(LEFT_PAREN)
				.append(_ID).append(TYPE_INTEGER).append(PRIMARY_KEY)
				.append(COMMA)
				.append(PRODUCT_ID).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
				.append(PRODUCT_NAME).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
				.append(PRODUCT_TYPE).append(TYPE_INTEGER).append(NOT_NULL).append(COMMA)
				.append(IMAGE_URL).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
				.append(PRICE).append(TYPE_FLOAT).append(NOT_NULL).append(COMMA)
				.append(COUNT).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
				.append(PARENT_ID).append(TYPE_TEXT).append(COMMA)
				.append(SELECTED).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
				.append(INTERGRAL).append(TYPE_INTEGER).append(NOT_NULL).append(RIGHT_PAREN);
		return sb.toString();
	}
	/**创建搜索历史表*/
	public static String initSearchHistoryTable(){
		// Produces "CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT ,search_key
		// TEXT NOT NULL,search_time TEXT NOT NULL );", the same shape every builder here follows.
		sb = new StringBuilder();
		sb.append(CREATE_TABLE).append(SEARCH_HISTORY_TABLE).append(LEFT_PAREN)
			.append(_ID).append(TYPE_INTEGER).append(PRIMARY_KEY)
			.append(COMMA)
			.append(SEARCH_KEY).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
			.append(SEARCH_TIME).append(TYPE_TEXT).append(NOT_NULL).append(RIGHT_PAREN);
		
		return sb.toString();
	}
	
	/** 创建用户登录信息表 */
	public static String initUserTable() {

		// user_avatar, integral, login_state and last_login are NOT NULL, so login() has to supply
		// a non-null avatar and integral for a first insert; login_state is written as true or
		// false and read back as an integer.
		sb = new StringBuilder();
		sb.append(CREATE_TABLE).append(USER_TABLE).append(LEFT_PAREN)
				.append(_ID).append(TYPE_INTEGER).append(PRIMARY_KEY).append(COMMA)
				.append(USER_ID).append(TYPE_INTEGER).append(NOT_NULL).append(COMMA)
				.append(USER_NAME).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
				.append(USER_PHONE).append(TYPE_TEXT).append(COMMA)
				.append(USER_SEX).append(TYPE_TEXT).append(COMMA)
				.append(USER_BRITHDAY).append(TYPE_TEXT).append(COMMA)
				.append(USER_XINGZUO).append(TYPE_TEXT).append(COMMA)
				.append(USER_AVATAR).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
				.append(USER_INTEGRAL).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
				.append(LOGIN_STATE).append(TYPE_BOOLEAN).append(NOT_NULL).append(COMMA)
				.append(LAST_LOGIN).append(TYPE_TEXT).append(NOT_NULL).append(RIGHT_PAREN);
		return sb.toString();
	}
	
	public static String initFavoriateTable(){
		// Reuses the user_id column name from the user table but declares it TEXT here, since
		// favorites receive the user id as a string.
		sb = new StringBuilder();
		sb.append(CREATE_TABLE).append(FAVORITE_TABLE).append(LEFT_PAREN)
			.append(_ID).append(TYPE_INTEGER).append(PRIMARY_KEY)
			.append(COMMA)
			.append(FAVORITE_ID).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
			.append(USER_ID).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
			.append(FAVORITE_TYPE).append(TYPE_TEXT).append(NOT_NULL).append(RIGHT_PAREN);
		
		
		return sb.toString();
	}
	/** 创建订单表 */
	public static String createOrderTable(){
		
		// Yields "CREATE TABLE order_table (_id INTEGER PRIMARY KEY AUTOINCREMENT ,number TEXT NOT
		// NULL,order_type INTEGER NOT NULL );".
		sb = new StringBuilder();
		sb.append(CREATE_TABLE).append(ORDER_TABLE).append(LEFT_PAREN)
				.append(_ID).append(TYPE_INTEGER).append(PRIMARY_KEY).append(COMMA)
				.append(ORDER_NUMBER).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
				.append(ORDER_TYPE).append(TYPE_INTEGER).append(NOT_NULL).append(RIGHT_PAREN);
		return sb.toString();
	}
	
	public static String createFlowerPushTable(){
		
		// All five push columns are NOT NULL; a null field makes the insert in addFlowerPush
		// return -1 and nothing is stored.
		sb = new StringBuilder();
		sb.append(CREATE_TABLE).append(FLOWER_PUSH_TABLE).append(LEFT_PAREN)
		.append(_ID).append(TYPE_INTEGER).append(PRIMARY_KEY)
		.append(COMMA)
		.append(FLOWER_PUSH_ID).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
		.append(FLOWER_PUSH_TITLE).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
		.append(FLOWER_PUSH_CONTENT).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
		.append(FLOWER_PUSH_TIME).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
		.append(FLOWER_PUSH_NAME).append(TYPE_TEXT).append(NOT_NULL).append(RIGHT_PAREN);
		return sb.toString();
	}
	
	public static String createPriaseTable(){
		
		
		// Topic id and user id are both TEXT, matching the String parameters of addPriase and
		// getPriaseState.
		sb = new StringBuilder();
		sb.append(CREATE_TABLE).append(PRIASE_TABLE).append(LEFT_PAREN)
		.append(_ID).append(TYPE_INTEGER).append(PRIMARY_KEY)
		.append(COMMA)
		.append(PRIASE_TOPICID).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
		.append(PRIASE_USERID).append(TYPE_TEXT).append(NOT_NULL).append(RIGHT_PAREN);
		return sb.toString();
	}
	/**
	 * True as soon as any row matches item id, type and user id together; false for no match or
	 * when the query throws.
	 */
	public boolean queryFavorite(String id, String type,String userid){
		db = mHelper.getReadableDatabase();
		Cursor cursor = null;
		
		try {
			// This local selection hides the field of the same name, while selectionArgs below
			// still writes the shared field.
			String selection = FAVORITE_ID + " = ? and "+ FAVORITE_TYPE+"=? and "+USER_ID+"=?";
			selectionArgs = new String[]{ id ,type,userid };
			cursor = db.query(FAVORITE_TABLE, null,
					selection, selectionArgs, null, null, null);
			if (cursor != null&&cursor.moveToFirst()) {
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return false;
	}
	
	/**
	 * Removes every row matching all three values, so duplicates stored by repeated addFavorite
	 * calls all go at once.
	 */
	public boolean delFavorite(String id, String type,String userid){
		boolean isok = false;
		try {
			db = mHelper.getWritableDatabase();
			String whereClause = FAVORITE_ID + " =? and "+FAVORITE_TYPE +" = ? and "+USER_ID+"=?";
			String whereArgs[] = { id ,type,userid};
			if (db.delete(FAVORITE_TABLE, whereClause, whereArgs) > 0) {
				isok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return isok;
	}
	
	/**
	 * Returns keys newest first by search_time; the column is TEXT, so the order follows the real
	 * chronology only while every time is written in one fixed-width format. An empty table gives
	 * an empty list, a failed query gives null.
	 */
	public List<String> getSearchHistory(){

		db = mHelper.getReadableDatabase();
		Cursor cursor = null;
		ArrayList<String> searchResult = new ArrayList<String>();
		try {
			String order = SEARCH_TIME +" DESC";
			cursor = db.query(SEARCH_HISTORY_TABLE, null,
					null, null, null, null, order);
			while(cursor.moveToNext()){
				
				String searchString = cursor.getString(cursor.getColumnIndex(SEARCH_KEY));
				LOG.d("SEARCH_KEY = "+searchString);
				searchResult.add(searchString);
				
			}
			return searchResult;
		} catch (Exception e) {
			Log.d("morgan","查询搜索历史记录异常！！！");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return null;
	}
	
	/**
	 * Exact match on the key; the ordering has no effect on the result, since only the existence
	 * of a first row is checked.
	 */
	public boolean isHaveThisHistory(SearchBean search) {
		db = mHelper.getReadableDatabase();
		Cursor cursor = null;
		String order = SEARCH_TIME +" DESC";
		try {
			String selection = SEARCH_KEY+" = ?";
			String[] selectionArgs = {search.getKey()};
			cursor = db.query(SEARCH_HISTORY_TABLE, null,
					selection, selectionArgs, null, null, order);
			if(cursor.moveToNext()){
				return true;
			}
		} catch (Exception e) {
			Log.d("morgan","查询搜索历史记录异常！！！");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return false;
	}
	
	/**
	 * Finds the smallest search_time and deletes every row carrying that same time, so two
	 * searches saved with an equal time both go; the method returns false in every case.
	 */
	public boolean delOneOldHistory(){
		db = mHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String order = SEARCH_TIME +" ASC";
			cursor = db.query(SEARCH_HISTORY_TABLE, null,
					null, null, null, null, order);
			// An empty table skips the delete entirely.
			if(cursor.moveToNext()){
				String time = cursor.getString(cursor.getColumnIndex(SEARCH_TIME));
				String selection = SEARCH_TIME +" = ?";
				String[] selectionArgs = {time};
				db.delete(SEARCH_HISTORY_TABLE, selection, selectionArgs);
			}
		} catch (Exception e) {
			Log.d("morgan","查询搜索历史记录异常！！！");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return false;
	}
	
	/**
	 * A key already present returns false without refreshing its stored time, so a repeated search
	 * keeps its original place in getSearchHistory.
	 */
	public boolean insertSearchHistory(SearchBean search){
		boolean isok = false;
		Log.d("morgan", "搜索历史插入数据库"+":"+search.toString());
		if(search!=null){
			if(isHaveThisHistory(search)){
				Log.d("morgan", "搜索历史插入数据库,历史数据已经存在"+":"+search.toString());
				return false;
			}
			// isHaveThisHistory has already closed and nulled db, so a writable connection is
			// opened afresh here.
			db = mHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(SEARCH_KEY, search.getKey());
			values.put(SEARCH_TIME, search.getTime());
			try {
				if (db.insert(SEARCH_HISTORY_TABLE, null, values) > 0) {
					isok = true;
				} 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
					db = null;
				}
			}
		}
		return isok;
	}
	
	/**
	 * Only clears login_state for rows with this user id; the row and its profile stay, so the
	 * next login() updates rather than inserts and autoLogin skips this user until then.
	 */
	public boolean logout(String userid) {
		boolean isok = false;
		db = mHelper.getWritableDatabase();
		String whereClause = USER_ID+"=?";
		String[] whereArgs = { userid };
		ContentValues values = new ContentValues();
		values.put(LOGIN_STATE, false);
		try {
			if (db.update(USER_TABLE, values, whereClause, whereArgs) > 0) {
				isok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return isok;
	}
	
	/**
	 * Walks users from the most recent last_login down and returns the first one still marked
	 * logged in, or null when none is. Because last_login is TEXT, the millisecond stamps compare
	 * as strings, which matches numeric order while they have the same number of digits.
	 */
	public UserInfo autoLogin(){
		db = mHelper.getReadableDatabase();
		Cursor cursor = null;
		String order = LAST_LOGIN +" DESC";
		try {
			cursor = db.query(USER_TABLE, null,
					null, null, null, null, order);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int state = cursor.getInt(cursor.getColumnIndex(LOGIN_STATE));
					// Any positive stored value counts as logged in; a stored false reads as 0.
					boolean login_state = state >0 ? true : false;
					Log.d("autoLogin", login_state+"");
					if (login_state) {
						UserInfo user = new UserInfo();
						// Both the id and the userid of the returned bean come from the user_id
						// column, and img and imgurl below both come from user_avatar.
						user.setId(cursor.getString(cursor.getColumnIndex(USER_ID)));
						user.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));
						user.setUsername(cursor.getString(cursor.getColumnIndex(USER_NAME)));
						user.setPhone(cursor.getString(cursor.getColumnIndex(USER_PHONE)));
						user.setImg(cursor.getString(cursor.getColumnIndex(USER_AVATAR)));
						user.setImgurl(cursor.getString(cursor.getColumnIndex(USER_AVATAR)));
						user.setIntegral(cursor.getInt(cursor.getColumnIndex(USER_INTEGRAL)));
						user.setBirthday(cursor.getString(cursor.getColumnIndex(USER_BRITHDAY)));
						user.setHoroscope(cursor.getString(cursor.getColumnIndex(USER_XINGZUO)));
						
						
						user.setSex(cursor.getString(cursor.getColumnIndex(USER_SEX)));
						
						return user;
						
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return null;
	}
	
	
	/** 插入用户登陆信息 */
	public boolean login(UserInfo user) {
		boolean isok = false;
		// The writable database has to be open before isLogin runs, because isLogin queries
		// through the db field without opening it.
		db = mHelper.getWritableDatabase();
		isLogin(user);
		
		ContentValues values = new ContentValues();
		if (user != null) {
			
			LOG.d("插入user表的数据： " + user.toString());
			// The avatar is taken from getImg; autoLogin later hands it back through both setImg
			// and setImgurl.
			values.put(USER_ID, user.getId());
			values.put(USER_NAME, user.getUsername());
			values.put(USER_AVATAR, user.getImg());
			values.put(USER_PHONE, user.getPhone());
			values.put(INTERGRAL, user.getIntegral());
			
			// Marking the user logged in and stamping the current time makes this user the first
			// one autoLogin returns.
			values.put(LOGIN_STATE, true);
			values.put(LAST_LOGIN, System.currentTimeMillis());
			values.put(USER_BRITHDAY, user.getBirthday());
			values.put(USER_SEX, user.getSex());
			values.put(USER_XINGZUO, user.getHoroscope());
			
			String whereClause = USER_ID+"=?";
			String whereArgs[] = {user.getId()};
			try {
				
				
				// An existing row for the id is updated in place, so a user never gets a second
				// row through this path; otherwise a new row is inserted.
				if (isLogin(user)) {
					LOG.d("登录成功，数据库更新保存的用户登录信息！");
					if (db.update(USER_TABLE, values, whereClause, whereArgs) > 0) {
						isok = true;
					}
					
				} else {
					LOG.d("登录成功，数据库插入保存的用户登录信息！");
					if (db.insert(USER_TABLE, null, values) > 0) {
						isok = true;
					}
				}
				return isok;
			} catch (Exception e) {
				e.printStackTrace();
				LOG.d("插入、更新user表的数据发生异常");
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
					db = null;
				}
			}
		}
		return false;
	}
	
	/** 在插入信息时，查询当前之前是否存在过 */
	private boolean isLogin(UserInfo user) {
		// Queries through the caller's open db and closes only its cursor, leaving the database
		// open for the update or insert that login() runs next.
		Cursor cursor = null;
		
		String select = USER_ID + " = ?";
		String[] selectionArgs = { user.getId() };

		try {
			cursor = db.query(USER_TABLE, null, select, selectionArgs, null, null, null);

			if (cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return false;
	}
	

	public boolean add2Cart(OrderProductBean product) {
		try {
			// Adds a flower as product_type 1 or, when a row with this pid already exists, raises
			// its quantity by the chosen amount.
			LOG.d("morgan","添加到购物车商品详情： " + product.toString());
			ContentValues values = new ContentValues();
			values.put(PRODUCT_ID, product.getId());
			values.put(PRODUCT_NAME, product.getName());
			values.put(PRODUCT_TYPE, 1);
			values.put(IMAGE_URL, product.getImg());
			values.put(PRICE, product.getPrice());
			values.put(INTERGRAL, product.getIntergral());
			values.put(SELECTED, "1");
			
			// invalidate opens and closes its own database and leaves db null, so both branches
			// below call getWritableDatabase again.
			int count = invalidate(product);
			// Declared here so the finally blocks of both branches can close it.
			Cursor cursor = null;
			LOG.d(product.getName()+" 在数据库中插入前有 ： " +count+"个！");
			
			// invalidate counts rows with this pid of any type, so a pot row sharing the pid also
			// sends the flower down the update branch.
			if (count == 0) {
			
				try {
					db = mHelper.getWritableDatabase();
					// Quantity is set only for a new row; the update branch below puts the summed
					// value in its place.
					values.put(COUNT, product.getQuantity());
					if (db.insert(CART_TABLE, null, values) > 0) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					LOG.d("morgan","购物车插入数据发生异常！！！！");
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					if (db != null) {
						db.close();
						db = null;
					}
				}
			} else if (count > 0) {
				try {
					db = mHelper.getWritableDatabase();
					// 先查询出当前数量后+1
					String selection = "select * from " + CART_TABLE + " where " + PRODUCT_ID + " = ?";
					String[] selectionArgs = new String[] { product.getId() };
					
					cursor = db.rawQuery(selection, selectionArgs);
					if (cursor.moveToFirst()) {
						Log.d("morgan","查询产品数量： " + cursor.getString(cursor.getColumnIndex(COUNT)));
						// For a stored quantity of 3 and a chosen quantity of 2, the value written
						// back is 5.
						int num = cursor.getInt(cursor.getColumnIndex(COUNT));
						// The stored quantity goes up by the count chosen.
						num += product.getQuantity();
						values.put(COUNT, num);
					} else {
						Log.d("morgan","插入数据条数失败，没有找到cursor");
					}
					
					// The update matches on pid alone, so name, type 1, image, price, integral,
					// selected "1" and the new quantity are written onto every row carrying this
					// pid.
					String whereClause = PRODUCT_ID + "=?";
					String[] whereArgs = new String[] { product.getId() };
					boolean isok = db.update(CART_TABLE, values, whereClause, whereArgs) > 0;
					if (isok) {
						LOG.d("morgan","购物车中ID为 " + product.getId() + " 的商品，名称为 " + product.getName() + "共有 " + count + "1 个！" + isok);
					}
					
					return isok;
				} catch (Exception e) {
					e.printStackTrace();
					LOG.d("morgan","购物车插入数据发生异常！！！！");
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					if (db != null) {
						db.close();
						db = null;
					}
				}
				
			}
		} finally {
			// Outer safety net that closes db if either branch left it open.
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}

		return false;
	}
	
	public List<OrderProductBean> queryFlower(){
		// Lists flower rows with a quantity above zero; none gives an empty list, a failure gives
		// null.
		Cursor cursor = null;
		String selection = PRODUCT_TYPE+"=? and "+COUNT+">0";
		selectionArgs = new String[]{"1"};
		try {
			db = mHelper.getReadableDatabase();
			cursor = db.query(CART_TABLE, null, selection, selectionArgs, null, null, null);
			List<OrderProductBean> productList = new ArrayList<OrderProductBean>();
			while (cursor.moveToNext()) {
				
				OrderProductBean product = new OrderProductBean();
				product.setId(cursor.getString(cursor.getColumnIndex(PRODUCT_ID)));
				product.setName(cursor.getString(cursor.getColumnIndex(PRODUCT_NAME)));
				product.setTypeid(cursor.getInt(cursor.getColumnIndex(PRODUCT_TYPE)));
				product.setPrice(cursor.getFloat(cursor.getColumnIndex(PRICE)));
				
				product.setIntergral(cursor.getInt(cursor.getColumnIndex(INTERGRAL)));
				product.setImg(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
				product.setQuantity(cursor.getInt(cursor.getColumnIndex(COUNT)));
				// Any stored value other than "1" is returned as "0", so the bean only ever sees
				// those two values.
				String selectd = cursor.getString(cursor.getColumnIndex(SELECTED));
				if(selectd.equals("1")){
					product.setSelected("1");
				}else{
					product.setSelected("0");
				}
				productList.add(product);
			}
			
			return productList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return null;
	}
	
	public ArrayList<OrderProductBean> queryFlowerPot(String id){
		// Lists the pots tied to one flower through parent_id; pots added through
		// addPot2Cart(product) have no parent_id and never appear here.
		Cursor cursor = null;
		String selection = PRODUCT_TYPE+"=? and "+PARENT_ID+"=? and "+COUNT+">0";
		selectionArgs = new String[]{"2",id};
		try {
			db = mHelper.getReadableDatabase();
			cursor = db.query(CART_TABLE, null, selection, selectionArgs, null, null, null);
			ArrayList<OrderProductBean> productList = new ArrayList<OrderProductBean>();
			while (cursor.moveToNext()) {
				
				OrderProductBean product = new OrderProductBean();
				product.setId(cursor.getString(cursor.getColumnIndex(PRODUCT_ID)));
				product.setName(cursor.getString(cursor.getColumnIndex(PRODUCT_NAME)));
				product.setTypeid(cursor.getInt(cursor.getColumnIndex(PRODUCT_TYPE)));
				product.setPrice(cursor.getFloat(cursor.getColumnIndex(PRICE)));
				
				product.setIntergral(cursor.getInt(cursor.getColumnIndex(INTERGRAL)));
				product.setImg(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
				product.setQuantity(cursor.getInt(cursor.getColumnIndex(COUNT)));
				String selectd = cursor.getString(cursor.getColumnIndex(SELECTED));
				if(selectd.equals("1")){
					product.setSelected("1");
				}else{
					product.setSelected("0");
				}
				productList.add(product);
			}
			
			return productList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return null;
	}
	
	
	public int queryCount() {

		db = mHelper.getReadableDatabase();
		
		Cursor cursor = null;

		// Sums the quantities of flower rows only; pots are left out of the count.
		String sql = "SELECT SUM("+COUNT+") FROM "+CART_TABLE+" where "+PRODUCT_TYPE+"=1";
		try {
			cursor = db.rawQuery(sql, null);
			// 获取总花朵数
			int total = 0;
			// An aggregate query without GROUP BY returns a single row even for an empty cart;
			// total stays 0 when that row cannot be read.
			if(cursor.moveToFirst()){
				total = cursor.getInt(0);
			}
			LOG.d("morgan","数据库查询结果 = " + (cursor == null ? "没有商品" : "共有 " + cursor.getCount() + " 条数据！！！"));
			LOG.d("morgan","数据库查询结果 = 购物车中共有 " +total + " 个商品！！！");

			return total;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return 0;
	}

	
	
	private int isExists(OrderProductBean product,String id){
		// Counts pot rows with this pid under one parent flower, so the same pot placed under two
		// flowers is two separate rows; returns 0 when none are found or the query fails.
		Cursor cursor = null;
		try {
			db = mHelper.getReadableDatabase();
			String sql = "select * from " + CART_TABLE + " where "+PRODUCT_TYPE+"=? and " + PRODUCT_ID + " = ? and "+PARENT_ID+"=?";
			selectionArgs = new String[]{"2",product.getId(),id};
			cursor = db.rawQuery(sql, selectionArgs);
			if(cursor.moveToFirst()){
				int size = cursor.getCount();
				Log.d("morgan","查询购物车表中花瓶数据结果集： " + size);
				return size;
			}
			Log.d("morgan","查询购物车表中花瓶数据结果集： " + 0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("morgan","invalidate()验证商品是否存在时发生异常！！！！");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return 0;
	}
	
	private int invalidate(OrderProductBean product) {

		Cursor cursor = null;
		try {
			db = mHelper.getReadableDatabase();
			selectionArgs = new String[] { product.getId() };
			String sql = "select * from " + CART_TABLE + " where " + PRODUCT_ID + " = ?";
			cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				int size = cursor.getCount();
				Log.d("morgan","查询购物车表中花瓶数据结果集： " + size);
				return size;
			}
			Log.d("morgan","查询购物车表中花瓶数据结果集： " + 0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("morgan","invalidate()验证商品是否存在时发生异常！！！！");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return 0;
	}
	
	public boolean updateCount(OrderProductBean data) {
		// Changes only the flower row with this pid: a positive quantity updates it, zero removes
		// it together with its pots, and a negative quantity returns false without touching
		// anything.
		db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		String whereClause = PRODUCT_ID + " = ? and "+ PRODUCT_TYPE + "=?  ";
		String[] whereArgs = { data.getId(),"1"};
		if (data != null) {
			try {
				int count = data.getQuantity();
				if(count>0){
					values.put(COUNT, data.getQuantity());	
					values.put(SELECTED, data.isSelected());
					
					if(db.update(CART_TABLE, values, whereClause, whereArgs)>0){
						return true;
					}else{
						return false;
					}
				}else if (count==0){
					// Runs on the db opened above, deleting the pots whose parent_id is this
					// flower before the flower row itself goes.
					delProduct(data,"2");
					 if(db.delete(CART_TABLE, whereClause, whereArgs)>0){
						 return true;
					 }else{
						 return false;
					 }
				}else{
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(db!=null&&db.isOpen()){
					db.close();
				}
			}

		}
		return false;
	}
	
	
	/**
	 * Works on the caller's open db and only prints errors, so a failure here does not stop the
	 * caller's own delete.
	 */
	private void delProduct(OrderProductBean data,String type){
		String whereClause = PRODUCT_TYPE+"=? and "+PARENT_ID+"=?";
		String[] whereArgs = { type, data.getId()};
		if(data!=null){
			try {
				db.delete(CART_TABLE, whereClause, whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the first cart row with this pid, whichever type it has, or null when there is none
	 * or the query fails.
	 */
	public ProductDetail query(ProductDetail pro){
		db = mHelper.getReadableDatabase();
		String selection = PRODUCT_ID+" = ?";
		
		String[] selectionArgs = {pro.getId()};
		Cursor cursor = null;
		try {
			cursor = db.query(CART_TABLE, null, selection, selectionArgs, null, null, null);
			if (cursor.moveToFirst()) {
					ProductDetail detail = new ProductDetail();
					String img = cursor.getString(cursor.getColumnIndex(IMAGE_URL));
					LOG.d("商品的圖片： "+img);
					detail.setId(cursor.getString(cursor.getColumnIndex(PRODUCT_ID)));
					detail.setName(cursor.getString(cursor.getColumnIndex(PRODUCT_NAME)));
					detail.setVipprice(cursor.getFloat(cursor.getColumnIndex(PRICE)));
					// integral is read as a string here, while the cart list methods read the same
					// column with getInt.
					detail.setIntegral(cursor.getString(cursor.getColumnIndex(INTERGRAL)));
					detail.setImageurl(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
					detail.setQuantity(cursor.getInt(cursor.getColumnIndex(COUNT)));
					
					String selecte = cursor.getString(cursor.getColumnIndex(SELECTED));
					if(selecte.equals("1")){
						detail.setSelected("1");
					}else{
						detail.setSelected("0");
					}
					return detail;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return null;
		
	}

	/**
	 * Deletes only the flower row with this pid; pots whose parent_id points at it stay in the
	 * cart.
	 */
	public boolean delFlower(OrderProductBean data) {
		db = mHelper.getWritableDatabase();
		
		String whereClause = PRODUCT_ID + " = ? and "+ PRODUCT_TYPE + "=?";
		String[] whereArgs = { data.getId(),"1"};
		
		try {
			if (db == null) {
				return false;
			}
			if (db.delete(CART_TABLE, whereClause, whereArgs) > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db!=null&&db.isOpen()){
				db.close();
				db = null;
			}
		}
		return false;
	}
	
	/**
	 * Deletes every cart row with this pid, flower or pot alike.
	 */
	public boolean delProduct(String id) {
		db = mHelper.getWritableDatabase();
		
		String whereClause = PRODUCT_ID + " = ? ";
		String[] whereArgs = { id};
		
		try {
			if (db == null) {
				return false;
			}
			if (db.delete(CART_TABLE, whereClause, whereArgs) > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db!=null&&db.isOpen()){
				db.close();
				db = null;
			}
		}
		return false;
	}
	
	/**
	 * Deletes the pot rows with this pot id under every parent flower at once.
	 */
	public boolean delFlowerpot(Flowerpot data) {
		
		db = mHelper.getWritableDatabase();
		
		String whereClause = PRODUCT_ID + " = ? and "+ PRODUCT_TYPE + "=?";
		String[] whereArgs = { data.getPotid(),"2"};
		
		try {
			if (db == null) {
				return false;
			}
			if (db.delete(CART_TABLE, whereClause, whereArgs) > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db!=null&&db.isOpen()){
				db.close();
				db = null;
			}
		}
		return false;
	}
	
	/** 获取指定商品勾选时的总价 */
	public float getTotalMoney(FlowerBean data) {
		// Adds price times quantity over the rows with this pid that are selected; a price of 12.5
		// with quantity 2 gives 25.0, and an unselected row adds nothing.
		db = mHelper.getReadableDatabase();
		float money = 0;
		String selection = PRODUCT_ID + " = ? and "+ SELECTED + " = ?";
		String[] selectionArgs = { data.getId(),"1" };
		Cursor cursor = db.query(CART_TABLE, null, selection, selectionArgs, null, null, null);
		
		while (cursor.moveToNext()) {
				float price = cursor.getFloat(cursor.getColumnIndex(PRICE));
				int count = cursor.getInt(cursor.getColumnIndex(COUNT));
				money += price * count;
		}
		cursor.close();
		db.close();
		db = null;
		return money;
	}
	
	/**
	 * Sums price times quantity over selected flower rows with a positive quantity; flowers at
	 * 10.0 x 2 and 5.5 x 1 give 25.5.
	 */
	public float getFlowerTotalMoney() {
		db = mHelper.getReadableDatabase();
		float money = 0;
		selection = PRODUCT_TYPE+"=? and "+COUNT+">0 and "+SELECTED+" = ?";
		selectionArgs = new String[]{"1","1"};
		Cursor cursor = null;
		try {
			cursor = db.query(CART_TABLE, null, selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				float price = cursor.getFloat(cursor.getColumnIndex(PRICE));
				int count = cursor.getInt(cursor.getColumnIndex(COUNT));
				money += price * count;
			}
			
			return money;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return 0;
	}
	
	/** 获取购物车中所有花瓶的总价格 */
	public float getPotTotalMoney() {
		// For every selected flower with a positive quantity, adds price times quantity of each
		// pot whose parent_id is that flower's pid, whatever the pot's own selected flag; a flower
		// with pots at 8.0 x 1 and 3.0 x 2 contributes 14.0.
		db = mHelper.getReadableDatabase();
		float money = 0;
		//找出花朵表对应的ID后，再通过ID从花瓶表中读取出来
		selection = PRODUCT_TYPE+"=? and "+COUNT+">0 and "+SELECTED+" = ?";
		selectionArgs = new String[]{"1","1"};
		Cursor cursor = null;
		Cursor potCursor = null;
		
		try {
			cursor = db.query(CART_TABLE, null, selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				
				String id = cursor.getString(cursor.getColumnIndex(PRODUCT_ID));
				// Rewrites the shared selection fields for the pot query; the outer cursor has
				// already been created, so it is not affected.
				selection = PRODUCT_TYPE+"=? and "+PARENT_ID+"=?";
				selectionArgs = new String[]{"2",id};
				potCursor = db.query(CART_TABLE, null, selection, selectionArgs, null, null, null);
				while(potCursor.moveToNext()){
					
					// Column indexes come from the outer cursor; both queries select all columns
					// of the cart table, so the positions match.
					float price = potCursor.getFloat(cursor.getColumnIndex(PRICE));
					int count = potCursor.getInt(cursor.getColumnIndex(COUNT));
					money += price * count;
				}
				// Closed at the end of each pass, before the next flower's pot query replaces it.
				potCursor.close();
			}
			
			return money;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (potCursor != null && !potCursor.isClosed()) {
				potCursor.close();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return 0;
	}
	
	
	public boolean cleanTable(String tableName){
		db = mHelper.getWritableDatabase();
		// 表名作为带引号的标识符，序列表中的名称作为绑定参数
		String deleteSql = "delete from \"" + String.valueOf(tableName).replace("\"", "\"\"") + "\"";
		// Resetting the table's sqlite_sequence row makes the next AUTOINCREMENT id start from 1
		// again.
		String resetSql = "update sqlite_sequence set seq=0 where name=?";
		
		try {
			// Both statements commit together or not at all; the return inside try still passes
			// through endTransaction, which commits because setTransactionSuccessful has run.
			db.beginTransaction();
			db.execSQL(deleteSql);
			db.execSQL(resetSql, new Object[] { tableName });
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return false;
		
	}
	
	public void deleteHistory() {
		// Empties search_history and resets its id counter in one transaction, as cleanTable does
		// for an arbitrary table.
		db = mHelper.getWritableDatabase();
		String deleteSql = "delete from search_history";
		String resetSql = "update sqlite_sequence set seq=0 where name='" + SEARCH_HISTORY_TABLE + "'";
		
		try {
			db.beginTransaction();
			db.execSQL(deleteSql);
			db.execSQL(resetSql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	public boolean addPot2Cart(OrderProductBean product) {
		// Adds a pot as product_type 1's counterpart type 2 without a parent flower; an existing
		// pid gets its quantity raised by exactly one, whatever quantity the bean holds.
		try {
			ContentValues values = new ContentValues();
			LOG.d("插入数据库的花盆："+product.toString());
			values.put(PRODUCT_ID, product.getId());
			values.put(PRODUCT_NAME, product.getName());
			values.put(PRODUCT_TYPE, 2);
			values.put(IMAGE_URL, product.getImg());
			values.put(PRICE, product.getPrice());
			values.put(INTERGRAL, product.getIntergral());
			values.put(SELECTED, "1");
			
			// The same pid-only count as add2Cart uses, ignoring type and parent.
			int count = invalidate(product);
			
			if (count == 0) {
				try {
					db = mHelper.getWritableDatabase();
					values.put(COUNT, product.getQuantity());
					LOG.d("morgan","添加到花盆到购物车： " + product.toString());
					if (db.insert(CART_TABLE, null, values) > 0) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					LOG.d("morgan","购物车插入数据发生异常！！！！");
				}
				finally {
					if (db != null && db.isOpen()) {
						db.close();
						db = null;
					}
				}
			} else if (count > 0) {
				try {
					db = mHelper.getWritableDatabase();
					// 先查询出当前数量后+1
					String selection = "select * from " + CART_TABLE + " where " + PRODUCT_ID + " = ?";
					String[] selectionArgs = new String[] { product.getId() };
					
					Cursor cursor = db.rawQuery(selection, selectionArgs);
					boolean have = cursor.moveToFirst();
					if (have) {
						Log.d("morgan","查询购物车数量： " + cursor.getString(cursor.getColumnIndex(COUNT)));
						int num = cursor.getInt(cursor.getColumnIndex(COUNT));
						// A stored quantity of 4 is written back as 5.
						values.put(COUNT, num + 1);
						
						// The update matches on pid alone and writes type 2 and the other values
						// onto every row with that pid.
						String whereClause = PRODUCT_ID + "=?";
						String[] whereArgs = new String[] { product.getId() };
						boolean isok = db.update(CART_TABLE, values, whereClause,
								whereArgs) > 0;
						LOG.d("morgan","购物车中ID为 " + product.getId() + " 的商品，名称为 "
								+ product.getName() + "共有 " + num + " 个！"
								+ isok);
					}else{
						Log.d("morgan","插入数据条数失败，没有找到cursor");
					}
					cursor.close();
					// The update branch returns true whether or not a row was found and updated.
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					LOG.d("morgan","购物车插入数据发生异常！！！！");
				} finally {
					if (db != null && db.isOpen()) {
						db.close();
						db = null;
					}
				}
			}
		} finally{
			if(db!=null&&db.isOpen()){
				db.close();
				db = null;
			}
		}
		return false;
	}
	public void add2Order(Object product){
		db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		if(product instanceof ProductDetail){
			
		}else if(product instanceof Flowerpot){
			
		}
	}
	/**
	 * Closes the given cursor and connection if they are still open; the db parameter hides the
	 * field of the same name.
	 */
	private void close(Cursor cursor, SQLiteDatabase db){
		
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			cursor.close();
			db.close();
		}
	}
	
	/**
	 * Inserts a pot tied to its flower through parent_id. If this pot is already tied to this
	 * flower, nothing is written and the method returns true.
	 */
	public boolean addPot2Cart(OrderProductBean product, String id) {
		// Unlike addPot2Cart(product), the row written here carries the flower's id in parent_id,
		// so queryFlowerPot and getPotTotalMoney can find it.
		ContentValues values = new ContentValues();
		LOG.d("插入数据库的花盆："+product.toString());
		values.put(PRODUCT_ID, product.getId());
		values.put(PRODUCT_NAME, product.getName());
		values.put(PRODUCT_TYPE, 2);
		values.put(IMAGE_URL, product.getImg());
		values.put(PRICE, product.getPrice());
		values.put(INTERGRAL, product.getIntergral());
		//标识花瓶的父花朵ID是什么
		values.put(PARENT_ID, id);
		values.put(SELECTED, "1");
		
		
		// isExists opens and closes its own database and leaves db null, so the insert branch
		// opens a writable one itself.
		int count = isExists(product, id);
		
		// A new pot-and-flower pair is inserted with the bean's quantity.
		if (count == 0) {
			try {
				db = mHelper.getWritableDatabase();
				values.put(COUNT, product.getQuantity());
				LOG.d("morgan","添加到花盆到购物车： " + product.toString());
				if (db.insert(CART_TABLE, null, values) > 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LOG.d("morgan","购物车插入数据发生异常！！！！");
			}
			finally {
				if (db != null && db.isOpen()) {
					db.close();
					db = null;
				}
			}
		} else if (count > 0) {
			// isExists has normally already closed and nulled db, so this usually finds nothing to
			// close.
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
			return true;
		}
		return false;
	}

	/**
	 * A repeated call stores a second identical row; queryFavorite reports true while any remain
	 * and delFavorite removes them all together.
	 */
	public boolean addFavorite(String id,String type,String userid){
		boolean isok = false;
		try {
			db = mHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(FAVORITE_ID, id);
			
			values.put(FAVORITE_TYPE, type);
			values.put(USER_ID, userid);
			if (db.insert(FAVORITE_TABLE, null, values) > 0) {
				isok = true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return isok;
	}
	public void addFavoriteProduct(ArrayList<Product> list,String type,String userid){
		// Inserts one favorite per list item in a single transaction, reusing one ContentValues
		// cleared before each row; an insert that fails returns -1 rather than throwing, so the
		// other rows still commit, and an empty list commits nothing.
		try {
			db = mHelper.getWritableDatabase();
			ContentValues values = new ContentValues();	
			db.beginTransaction();
			for(int i=0;i<list.size();i++){
				values.clear();
				values.put(FAVORITE_ID, list.get(i).getId());			
				values.put(FAVORITE_TYPE, type);
				values.put(USER_ID, userid);
				db.insert(FAVORITE_TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	public void addFavoriteTopic(ArrayList<TopicBean> list,String type,String userid){
		// Same pattern as addFavoriteProduct, taking the ids from TopicBean items.
		try {
			db = mHelper.getWritableDatabase();
			ContentValues values = new ContentValues();	
			db.beginTransaction();
			for(int i=0;i<list.size();i++){
				values.clear();
				values.put(FAVORITE_ID, list.get(i).getId());			
				values.put(FAVORITE_TYPE, type);
				values.put(USER_ID, userid);
				db.insert(FAVORITE_TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	public void addFavoriteKnowLedge(ArrayList<KnowledgeBean> list,String type,String userid){
		// Same pattern as addFavoriteProduct, taking the ids from KnowledgeBean items.
		try {
			db = mHelper.getWritableDatabase();
			ContentValues values = new ContentValues();	
			db.beginTransaction();
			for(int i=0;i<list.size();i++){
				values.clear();
				values.put(FAVORITE_ID, list.get(i).getId());			
				values.put(FAVORITE_TYPE, type);
				values.put(USER_ID, userid);
				db.insert(FAVORITE_TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	public void clearFavorite(){
		
	}
	
	
	public void addFlowerPush(FlowerPushBean pushBean) {
		// Writes a single push message inside a transaction; a null field makes the insert return
		// -1 and the empty transaction still commits.
		try {
			db = mHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			db.beginTransaction();
			
				values.clear();
				values.put(FLOWER_PUSH_CONTENT, pushBean.pushContent);
				values.put(FLOWER_PUSH_ID, pushBean.pushId);
				values.put(FLOWER_PUSH_NAME, pushBean.pushName);
				values.put(FLOWER_PUSH_TIME, pushBean.pushTime);
				values.put(FLOWER_PUSH_TITLE, pushBean.pushTitle);
				
				db.insert(FLOWER_PUSH_TABLE, null, values);
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	public List<String> getPushFlowerList(){
		// Returns each push title once, in no guaranteed order; an empty table gives an empty list
		// and a failed query gives null.
		db = mHelper.getReadableDatabase();
		Cursor cursor = null;
		List<String> flowerBeanList = new ArrayList<String>();
		try {
			String sql = "SELECT distinct flower_push_title  FROM flower_push_table";
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				
				String flowers = cursor.getString(cursor.getColumnIndex(FLOWER_PUSH_TITLE));
				flowerBeanList.add(flowers);
			}
			return flowerBeanList;
			
		} catch (Exception e) {
			Log.d("morgan","查询推送消息中的花木记录异常！！！");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return null;
	}
	
	public List<FlowerPushBean> getFlowerPushList(String pushTitle){
		// Returns all messages stored under one title; only content, time and title are filled in,
		// so id and name of the returned beans stay unset.
		db = mHelper.getReadableDatabase();
		Cursor cursor = null;
		List<FlowerPushBean> flowerBeanList = new ArrayList<FlowerPushBean>();
		try {
			
			String selection = FLOWER_PUSH_TITLE+" = ? ";
			
			selectionArgs = new String[]{ pushTitle};
			cursor = db.query(FLOWER_PUSH_TABLE, null, selection, selectionArgs, null, null, null);
			
			while(cursor.moveToNext()){
				String pushContent = cursor.getString(cursor.getColumnIndex(FLOWER_PUSH_CONTENT));
				String pushTime = cursor.getString(cursor.getColumnIndex(FLOWER_PUSH_TIME));
				
				FlowerPushBean pushBean = new FlowerPushBean();
				pushBean.pushContent = pushContent;
				pushBean.pushTime = pushTime;
				pushBean.pushTitle =pushTitle;
				
				flowerBeanList.add(pushBean);
			}
			return flowerBeanList;
			
		} catch (Exception e) {
			Log.d("morgan","查询花木的推送消息记录异常！！！");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return null;
	}
	
	
	
	
	/**
	 * Inserts one like row without checking for an existing one, so the same pair can be stored
	 * more than once.
	 */
	public boolean addPriase(String userid,String topicid) {
		Log.d("morgan", "抛入已赞社区:"+topicid);
		boolean isok = false;
		db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PRIASE_TOPICID, topicid);
		values.put(PRIASE_USERID, userid);
		try {
			if (db.insert(PRIASE_TABLE, null, values) > 0) {
				isok = true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return isok;
	}

	/**
	 * The loop returns on its first row, so it acts as an existence check for the user and topic
	 * pair; no row or a failed query gives false.
	 */
	public boolean getPriaseState(String userid,String topicid) {
		db = mHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			
			String selection = PRIASE_USERID+" = ? and "+PRIASE_TOPICID+" = ? ";
			
			String[] selectionArgs = { userid,topicid};
			cursor = db.query(PRIASE_TABLE, null, selection, selectionArgs, null, null, null);
			
			while(cursor.moveToNext()){
				return true;
			}
			
		} catch (Exception e) {
			Log.d("morgan","查询已赞社区录异常！！！");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return false;
	}
}
