/*
 * Process-wide SQLite helper for the kndbmp2.db file at schema version 3. getInstance builds one
 * instance while holding the DB_LOCK monitor. The constructor opens the writable database at once,
 * which runs onCreate or onUpgrade, and then turns on write-ahead logging. Every query and write
 * method is synchronized on the instance and also takes DB_LOCK. The query methods return open
 * cursors that the caller must close. onCreate builds every table, while onUpgrade only drops
 * msg_status and adds the status and member_status tables.
 */
package cn.lantavik.bmp.dao2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据库操作类
 * 
 */
@SuppressLint("NewApi")
public class KndBmpDatabase extends SQLiteOpenHelper {

	// 数据库名称
	private static final String DATABASE_NAME = "kndbmp2.db";
	// 数据库版本号
	private static final int DATABASE_VERSION = 3;

	/**
	 * Set once, inside DB_LOCK, by the first getInstance call.
	 */
	private static KndBmpDatabase database = null;

	/**
	 * Calling getWritableDatabase here makes creation or upgrade happen when the helper is built,
	 * not on the first query. enableWriteAheadLogging lets reads run alongside a write on separate
	 * connections.
	 */
	private KndBmpDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		SQLiteDatabase db=getWritableDatabase();
		db.enableWriteAheadLogging();
	}
	/**
	 * 数据库操作锁
	 */
	private static String DB_LOCK = "db_lock";
	/**
	 * Null check and construction sit inside one lock, so concurrent first calls build only one
	 * instance; later calls return it and ignore their context.
	 */
	public static KndBmpDatabase getInstance(Context context) {
		synchronized (DB_LOCK) {
			if (database == null) {
				database = new KndBmpDatabase(context);
			}
		}
		return database;
	}
	
	
	//raw查询
	public  synchronized Cursor rawQuery(String sql){
		// Runs sql with no bind arguments, so every value must already be in the string; the
		// cursor is returned open.
		Cursor cursor;
		// Each instance method takes the instance monitor first and then DB_LOCK, always in that
		// order.
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			cursor = sqLiteDatabase.rawQuery(sql, null);
		}
	    return cursor;
	}
	
	/**
	 * 查询
	 * 
	 * @param TableName
	 *            表名 必须
	 * @param selection
	 *            要返回的列
	 * @param WhereClause
	 *            查询条件
	 * @param Selectionvalues
	 *            查询条件的参数值
	 * @param ShortBy
	 *            排序，null 为不排序，‘asc’升序，‘desc’降序
	 * @return Cursor类型 用完需关闭
	 */
	public synchronized Cursor query(String TableName, String[] selection,
			String WhereClause, String[] Selectionvalues, String groupBy,
			String having, String ShortBy, String limit) {
		// limit goes straight to SQLiteDatabase.query; null means no limit.
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			Cursor cursor = sqLiteDatabase.query(TableName, selection,
					WhereClause, Selectionvalues, groupBy, having, ShortBy,
					limit);
			return cursor;
		}
	}

	/**
	 * Same as the eight-argument query, without a limit.
	 */
	public synchronized Cursor query(String TableName, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			Cursor cursor = sqLiteDatabase.query(TableName, columns, selection,
					selectionArgs, groupBy, having, orderBy);
			return cursor;
		}
	}

	/**
	 * Shorthand with no grouping, having clause or ordering.
	 */
	public synchronized Cursor query(String TableName, String[] selection,
			String whereClause, String[] Selectionvalues) {
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			Cursor cursor = sqLiteDatabase.query(TableName, selection,
					whereClause, Selectionvalues, null, null, null);
			return cursor;
		}
	}

	/**
	 * 插入数据
	 * 
	 * @param TableName
	 *            表名 必须
	 * @param insert
	 *            插入值
	 * @return long 新行的行ID，出错返回-1
	 */
	public synchronized long insert(String TableName, ContentValues insert) {
		synchronized (DB_LOCK) {
			// SQLiteDatabase.insert returns -1 on failure instead of throwing, so callers must
			// check the result.
			long index = getWritableDatabase().insert(TableName, null, insert);
			return index;
		}
	}

	/**
	 * 删除方法
	 * 
	 * @param TableName
	 *            表名
	 * @param whereClause
	 *            如果为null则清空表
	 * @param whereArgs
	 *            相应的参数
	 */
	public synchronized void delete(String TableName, String whereClause,
			String[] whereArgs) {
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getWritableDatabase();
			sqLiteDatabase.delete(TableName, whereClause, whereArgs);
		}
	}

	/**
	 * 更新表
	 * 
	 * @param TableName
	 *            表名
	 * @param values
	 *            新的值
	 * @param whereClause
	 *            更新条件
	 * @param whereArgs
	 *            相应的参数
	 */
	public synchronized void update(String TableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getWritableDatabase();
			sqLiteDatabase.update(TableName, values, whereClause, whereArgs);
		}
	}
	/**
	 * 修改 添加
	 * @param sql
	 * @param args
	 */
	public synchronized void execSQL(String sql, Object[] args){
		// args fill ? placeholders in order; nothing is returned, so this suits statements that
		// change data rather than selects.
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getWritableDatabase();
			sqLiteDatabase.execSQL(sql, args);
		}
	}

	/**
	 * SQLiteOpenHelper calls this only when the file has no schema yet, inside its own
	 * transaction, before the constructor's getWritableDatabase returns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db != null) {
			//经销商表
			String sqldealer = "CREATE TABLE IF NOT EXISTS dealer"
						+ "("
						+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "dealernumber VARCHAR,"
						+ "name VARCHAR,"
						+ "wecahtSceneid VARCHAR,"
						+ "bmpSceneid VARCHAR,"
						+ "phone VARCHAR,"
						+ "email VARCHAR,"
						+ "dealerqrurl VARCHAR,"
						+ "storeno VARCHAR,"
						+ "storename VARCHAR,"
						+ "uapwd VARCHAR,"
						+ "isSave VARCHAR"
						+ ")";
				
				//门店表
				String  sqlstore = "CREATE TABLE IF NOT EXISTS store"
						+ "("
						+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "storenumber VARCHAR,"
						+ "dealernumber VARCHAR,"
						+ "name VARCHAR,"
						+ "address VARCHAR,"
						+ "wecahtSceneid VARCHAR,"
						+ "bmpSceneid VARCHAR,"
						+ "phone VARCHAR,"
						+ "email VARCHAR,"
						+ "storeqrurl VARCHAR"
						+ ")";
						
			//消息表
			String sql1 = "CREATE TABLE IF NOT EXISTS msg"
					+ "("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "msgid VARCHAR,"
					+ "memberId VARCHAR,"
					+ "memberno VARCHAR,"
					+ "loginName VARCHAR,"
					+ "topicid VARCHAR,"
					+ "sender VARCHAR,"
					+ "name VARCHAR,"
					+ "nickname VARCHAR,"
					+ "headimageurl VARCHAR," 
					+ "timestamp VARCHAR,"
					+ "msgtype VARCHAR,"
					+ "text VARCHAR,"
					+ "mediapath VARCHAR,"
					+ "mediasize VARCHAR,"
					+ "msgFlow VARCHAR,"
					+ "isRead VARCHAR"
					+ ")";
			
			//消息话题表
			String sql2 = "CREATE TABLE IF NOT EXISTS msg_topic"
					+ "("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "topicID VARCHAR,"
					+ "loginName VARCHAR,"
					+ "sender VARCHAR,"
					+ "topicName VARCHAR,"
					+ "headImageUrl VARCHAR,"
					+ "lastMsgType VARCHAR, "
					+ "lastMsg VARCHAR, "
					+ "lastTime VARCHAR,"
					+ "lastMsgflow VARCHAR"
					+ ")";
			
			//事件表
			String sql3 = "CREATE TABLE IF NOT EXISTS event"
					+ "("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "eventid VARCHAR,"
					+ "memberId VARCHAR,"
					+ "memberno VARCHAR,"
					+ "loginName VARCHAR,"
					+ "evTopicID VARCHAR,"
					+ "sender VARCHAR,"
					+ "name VARCHAR,"
					+ "nickname VARCHAR,"
					+ "headimageurl VARCHAR," 
					+ "timestamp VARCHAR,"
					+ "msgtype VARCHAR,"
					+ "eventtype VARCHAR,"
					+ "storeno VARCHAR,"
					+ "storenoto VARCHAR,"
					+ "wechatsceneid VARCHAR,"
					+ "bmpsceneid VARCHAR,"
					+ "isRead VARCHAR"
					+ ")";
					
			
			//事件话题表
			String sql4 = "CREATE TABLE IF NOT EXISTS event_topic"
					+ "("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "evTopicID VARCHAR,"
					+ "loginName VARCHAR,"
					+ "sender VARCHAR,"
					+ "evTopicName VARCHAR,"
					+ "headImageUrl VARCHAR,"
					+ "lastEventType VARCHAR, "
					+ "lastEvent VARCHAR, "
					+ "lastTime VARCHAR"
					+ ")";		                        
			
			//微信用户表
			String sql5 = "CREATE TABLE IF NOT EXISTS wechat"
					+ "("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "openid VARCHAR,"
					+ "dealernumber VARCHAR,"
					+ "memberid VARCHAR,"
					+ "nickname VARCHAR,"
					+ "sex VARCHAR,"
					+ "city VARCHAR,"
					+ "country VARCHAR,"
					+ "province VARCHAR,"
					+ "language VARCHAR," 
					+ "headimageurl VARCHAR,"
					+ "subscribetime VARCHAR,"
					+ "status VARCHAR"
					+ ")";
					
			//固定话术表
			String sql7 = "CREATE TABLE IF NOT EXISTS commonstr"
					+ "("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "commonid VARCHAR,"
					+ "content VARCHAR"
					+ ")";
					
			//实体类表
			String sql9 = "CREATE TABLE IF NOT EXISTS ev_obj"
					+ "("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "obj VARCHAR,"
					+ "eventid VARCHAR"
					+ ")";
					
			//会员版本号表
			String sql10 = "CREATE TABLE IF NOT EXISTS member_maxver"
					+ "("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "maxver VARCHAR,"
					+ "dealerNumber VARCHAR"
					+ ")";		
					
			//删除旧的消息状态表
			String sql11f = "DROP TABLE IF EXISTS msg_status";	
			//消息发送状态表
			String sql11 = "CREATE TABLE IF NOT EXISTS status"
					+ "("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "status VARCHAR,"
					+ "msgid VARCHAR,"
					+ "loginName VARCHAR"
					+ ")";	
			
			//会员状态表
			String sql12 = "CREATE TABLE IF NOT EXISTS member_status"
					+ "("
					+ "memberid VARCHAR,"
					+ "loginname VARCHAR,"
					+ "status INTEGER NOT NULL DEFAULT 0"
					+ ")";	
			
					// The statements run in this order. On a fresh file msg_status does not exist,
					// so its IF EXISTS drop does nothing.
					db.execSQL(sqldealer);
					db.execSQL(sqlstore);
					db.execSQL(sql1);
					db.execSQL(sql2);
					db.execSQL(sql3);
					db.execSQL(sql4);
					db.execSQL(sql5);
					db.execSQL(sql7);
					db.execSQL(sql9);
					db.execSQL(sql10);
					db.execSQL(sql11f);
					db.execSQL(sql11);
					db.execSQL(sql12);
			
		}
	}

	/**
	 * Runs for any older version below 3 with the same three statements. Other tables from earlier
	 * versions are left as they were. IF EXISTS and IF NOT EXISTS let the statements run again
	 * without error when a table is already gone or present.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//删除旧的消息状态表
		String sql11f = "DROP TABLE IF EXISTS msg_status";	
		//消息发送状态表
		String sql11 = "CREATE TABLE IF NOT EXISTS status"
				+ "("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "status VARCHAR,"
				+ "msgid VARCHAR,"
				+ "loginName VARCHAR"
				+ ")";	
		
		//会员状态表
		String sql12 = "CREATE TABLE IF NOT EXISTS member_status"
				+ "("
				+ "memberid VARCHAR,"
				+ "loginname VARCHAR,"
				+ "status INTEGER NOT NULL DEFAULT 0"
				+ ")";	
		
				// msg_status is dropped before status is created; member_status rows get status 0
				// unless given another value.
				db.execSQL(sql11f);
				db.execSQL(sql11);
				db.execSQL(sql12);
		
	}
}
