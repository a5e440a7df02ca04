/*
 * SQLite helper for the single database file bmpddkl.db, which holds six tables for accounts,
 * member info, messages, message topics, dynamics and dynamic topics. One process-wide instance is
 * reached through getInstance. Every query, insert, update, delete and execSQL call holds both the
 * instance monitor and the static DB_LOCK, so calls made through this helper run one at a time.
 * Query methods return open cursors that the caller must close.
 */
package cn.lantavik.bmp.dao2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressLint("NewApi")
public class BmpDdklDatabase extends SQLiteOpenHelper {
	// 数据库名
	private static final String DATABASE_NAME = "bmpddkl.db";
	// 数据库版本，从1开始
	private static final int DATABASE_VERSION = 1;

	/**
	 * Package-visible table names used by onCreate; the DAO here passes the literal "t_account"
	 * instead.
	 */
	static final String TABLES_NAME_ACCOUNT = "t_account";
	static final String TABLES_NAME_MEMBER_INFO = "t_member_info";
	static final String TABLES_NAME_MSG = "t_msg";
	static final String TABLES_NAME_MSG_TOPIC = "t_msg_topic";
	static final String TABLES_NAME_DYNAMIC = "t_dynamic";
	static final String TABLES_NAME_DYNAMIC_TOPIC = "t_dynamic_topic";

	// 多线程访问数据库时，数据库操作加锁一次只有一个线程访问
	private static BmpDdklDatabase database = null;
	/**
	 * Static monitor shared by every caller of the helper; string literals are interned, so any
	 * code synchronizing on the same literal shares this lock.
	 */
	private static String DB_LOCK = "db_lock";

	// 数据库初始化
	private BmpDdklDatabase(Context context) {
		// Opening the writable database here runs onCreate on first use, so the file and tables
		// exist as soon as the singleton is built; write-ahead logging is then switched on for
		// that connection.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		getWritableDatabase().enableWriteAheadLogging();
	}

	public static BmpDdklDatabase getInstance(Context context) {
		// Checking and creating under DB_LOCK keeps two threads from each building an instance;
		// the first caller's context is the one kept.
		synchronized (DB_LOCK) {
			if (database == null) {
				database = new BmpDdklDatabase(context);
			}
		}
		return database;
	}

	public synchronized Cursor rawQuery(String sql) {
		synchronized (DB_LOCK) {
			// No bind arguments are passed, so any values must already be written into the SQL
			// text.
			return getReadableDatabase().rawQuery(sql, null);
		}
	}

	/**
	 * Adds a limit clause to the seven-argument form; for example "10" returns at most ten rows.
	 */
	public synchronized Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			Cursor cursor = sqLiteDatabase.query(table, columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);
			return cursor;
		}
	}

	/**
	 * Form used by AccountDao; the limit is left out.
	 */
	public synchronized Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			Cursor cursor = sqLiteDatabase.query(table, columns, selection,
					selectionArgs, groupBy, having, orderBy);
			return cursor;
		}
	}

	/**
	 * No grouping, having or ordering is applied, so the row order is not specified.
	 */
	public synchronized Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs) {
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			Cursor cursor = sqLiteDatabase.query(table, columns, selection,
					selectionArgs, null, null, null);
			return cursor;
		}
	}

	/**
	 * 插入查询
	 */
	public synchronized long insert(String tableName, ContentValues values) {
		synchronized (DB_LOCK) {
			// Returns the new row id, or -1 when SQLite reports an error.
			return getWritableDatabase().insert(tableName, null, values);
		}
	}

	/**
	 * 删除查询
	 */
	public synchronized int delete(String tableName, String clause,
			String[] args) {
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getWritableDatabase();
			// Number of rows removed; a null clause removes every row.
			int c = sqLiteDatabase.delete(tableName, clause, args);
			return c;
		}
	}

	/**
	 * 更新查询
	 */
	public synchronized void update(String tableName, ContentValues values,
			String clause, String[] args) {
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getWritableDatabase();
			// The count of changed rows is not returned to the caller.
			sqLiteDatabase.update(tableName, values, clause, args);
		}
	}

	public synchronized void execSQL(String sql, Object[] selectionArgs) {
		synchronized (DB_LOCK) {
			SQLiteDatabase sqLiteDatabase = getWritableDatabase();
			// For statements that return no rows; the arguments fill the "?" placeholders in
			// order.
			sqLiteDatabase.execSQL(sql, selectionArgs);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db != null) {
			// Every column except id and dynamicId is VARCHAR, so numbers, dates and flags are
			// stored as text.
			String createAccount = "CREATE TABLE IF NOT EXISTS "
					+ TABLES_NAME_ACCOUNT
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "loginName VARCHAR," + "password VARCHAR,"
					+ "isSave VARCHAR)";
			String createMemberInfo = "CREATE TABLE IF NOT EXISTS "
					+ TABLES_NAME_MEMBER_INFO
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "loginId VARCHAR," + "openId VARCHAR,"
					+ "orgId VARCHAR," + "custId VARCHAR,"
					+ "custName VARCHAR," + "wxNiceName VARCHAR,"
					+ "custRemark VARCHAR," + "isMember VARCHAR,"
					+ "imgUrl VARCHAR," + "haveAction VARCHAR,"
					+ "followStatus VARCHAR," + "attentionDate VARCHAR,"
					+ "lastActionDate VARCHAR," + "messageCount VARCHAR,"
					+ "dynamicCount VARCHAR," + "phone VARCHAR,"
					+ "custRelationsId VARCHAR," + "isImportant VARCHAR,"
					+ "remark VARCHAR," + "memberType VARCHAR,"
					+ "isFans VARCHAR," + "majorTime VARCHAR,"
					+ "scanDate VARCHAR)";
			String createMsg = "CREATE TABLE IF NOT EXISTS "
					+ TABLES_NAME_MSG
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "msgId VARCHAR," + "memberId VARCHAR,"
					+ "loginId VARCHAR," + "topicId VARCHAR,"
					+ "sender VARCHAR," + "name VARCHAR,"
					+ "nickName VARCHAR," + "headImageUrl VARCHAR,"
					+ "timestamp VARCHAR," + "msgType VARCHAR,"
					+ "text VARCHAR," + "mediaPath VARCHAR,"
					+ "mediaSize VARCHAR," + "msgFlow VARCHAR,"
					+ "isRead VARCHAR," + "status VARCHAR,"
					+ "trackTime VARCHAR," + "coverUrl VARCHAR,"
					+ "digest VARCHAR," + "originalUrl VARCHAR,"
					+ "title VARCHAR)";

			String createMsgTopic = "CREATE TABLE IF NOT EXISTS "
					+ TABLES_NAME_MSG_TOPIC
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "memberId VARCHAR," + "loginId VARCHAR,"
					+ "sender VARCHAR," + "topicName VARCHAR,"
					+ "headImageUrl VARCHAR," + "lastMsgType VARCHAR,"
					+ "lastMsg VARCHAR," + "lastTime VARCHAR,"
					+ "lastMsgFlow VARCHAR," + "count VARCHAR,"
					+ "is48Hours VARCHAR," + "isMember VARCHAR,"
					+ "haveAction VARCHAR)";

			String createDynamic = "CREATE TABLE IF NOT EXISTS "
					+ TABLES_NAME_DYNAMIC
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "dynamicId INTEGER," + "memberId VARCHAR,"
					+ "loginId VARCHAR," + "topicId VARCHAR,"
					+ "sender VARCHAR," + "name VARCHAR,"
					+ "nickName VARCHAR," + "headImageUrl VARCHAR,"
					+ "timestamp VARCHAR," + "eventType VARCHAR,"
					+ "is48Hours VARCHAR," + "isRead VARCHAR,"
					+ "context VARCHAR," + "isImportant VARCHAR,"
					+ "objId VARCHAR," + "objUrl VARCHAR,"
					+ "trackTime VARCHAR)";

			String createDynamicTopic = "CREATE TABLE IF NOT EXISTS "
					+ TABLES_NAME_DYNAMIC_TOPIC
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "memberId VARCHAR," + "loginId VARCHAR,"
					+ "sender VARCHAR," + "eventTopicName VARCHAR,"
					+ "headImageUrl VARCHAR," + "lastEventType VARCHAR,"
					+ "lastContext VARCHAR," + "lastTime VARCHAR,"
					+ "count VARCHAR," + "is48Hours VARCHAR,"
					+ "isMember VARCHAR," + "haveAction VARCHAR,"
					+ "isImportant VARCHAR)";

			// IF NOT EXISTS lets these statements run again on an existing file without error; no
			// table refers to another, so their order does not matter.
			db.execSQL(createAccount);
			db.execSQL(createMemberInfo);
			db.execSQL(createMsg);
			db.execSQL(createMsgTopic);
			db.execSQL(createDynamic);
			db.execSQL(createDynamicTopic);
		}
	}

	/**
	 * Empty: with DATABASE_VERSION at 1 this runs only after that number is raised, and then no
	 * table would change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
