/*
 * Opens or creates a private SQLite file through the app context, makes its tables match the
 * schema version this class declares, and offers thin pass-through methods for raw queries, SQL,
 * inserts, deletes and updates. getInstance keeps one shared object in a static field. Its
 * constructor opens the file and then runs the version check. That check creates the tables, drops
 * and rebuilds them, or leaves them alone. Each data method first checks mSQLiteDatabase for null,
 * so if opening failed they do nothing, and the query methods return null instead of a cursor.
 */
package cn.lantavik.bmp.ui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class KndNodDatabase {
	/**
	 * Stays null when opening threw SQLiteException; each wrapper below checks it before use.
	 */
	public SQLiteDatabase mSQLiteDatabase;

	/**
	 * Compared with the version stored in the file. Changing it makes the next open drop and
	 * recreate every table, which discards stored rows.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_NAME = "kingnod2.db";

	/**
	 * Built lazily by getInstance, so the first caller's Context is the one used to open the file.
	 */
	private static KndNodDatabase database = null;

	public KndNodDatabase(Context context) {
		try {
			// MODE_PRIVATE limits the file to this app. On SQLiteException the handle stays null
			// and the constructor still calls createOrUpgradeTable, which then skips all work.
			mSQLiteDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		} catch (SQLiteException e) {

		}
		this.createOrUpgradeTable();
	}

	public void createOrUpgradeTable() {
		if (mSQLiteDatabase != null) {
			// 判断该数据库的版本旧是否存在
			int version = mSQLiteDatabase.getVersion();
			// A stored version of 0 means the file has never been stamped, so the tables are built
			// without any drop.
			if (version == 0) {
				this.createTable();
			} else {
				// Any other mismatch drops the tables and rebuilds them empty. For example, a file
				// stamped 1 opened while DATABASE_VERSION is 2 takes this path. A matching version
				// skips both steps.
				if (DATABASE_VERSION != version) {
					droupTable();
					this.createTable();
				}
			}
			// Stamping after the tables exist sends later opens down the no-op path. It also runs
			// when nothing changed.
			mSQLiteDatabase.setVersion(DATABASE_VERSION);
		}
	}

	/**
	 * 把数据库已存在的表删除
	 */
	private void droupTable() {
		// Each drop uses "if exists", so a table absent from the file does not make execSQL throw.
		// A table added to createTable without a drop here keeps its old layout across upgrades,
		// because the create is skipped when the table exists.
		String drop_userInfo = "drop table if exists userInfo;";
		String drop_roleInfos = "drop table if exists roleInfos;";
		String drop_mdatas = "drop table if exists mdatas;";
		String drop_fdatas = "drop table if exists fdatas;";
		String drop_commonInfos = "drop table if exists commonInfos;";

		String drop_chat_private_letter = "drop table if exists chat_private_letter;";
		String drop_topicInfo = "drop table if exists topicInfo;";

		String drop_ua = "drop table if exists ua;";
		String drop_FileInfo = "drop table if exists FileInfo";
		String drop_exceptions = "drop table if exists exceptions";

		mSQLiteDatabase.execSQL(drop_userInfo);
		mSQLiteDatabase.execSQL(drop_roleInfos);
		mSQLiteDatabase.execSQL(drop_mdatas);
		mSQLiteDatabase.execSQL(drop_fdatas);
		mSQLiteDatabase.execSQL(drop_commonInfos);

		mSQLiteDatabase.execSQL(drop_chat_private_letter);
		mSQLiteDatabase.execSQL(drop_topicInfo);
		mSQLiteDatabase.execSQL(drop_ua);
		mSQLiteDatabase.execSQL(drop_FileInfo);
		mSQLiteDatabase.execSQL(drop_exceptions);
	}

	/**
	 * 创建数据库表 userInfo roleInfos mdatas fdatas commonInfos ua FileInfo exceptions
	 */
	private void createTable() {
		// Every create uses "if not exists", so running createTable on a file that already has
		// these tables leaves them and their rows untouched. COLLATE NOCASE on uaccount, and on
		// ua.name below, makes comparisons on those columns ignore letter case.
		String create_userInfo = "CREATE TABLE if not exists userInfo "
				+ "("
				+ "id VARCHAR,"
				+ "uaccount VARCHAR COLLATE NOCASE,"
				+ "userId VARCHAR,"
				+ "usertype VARCHAR,"
				+ "fromSys VARCHAR,"
				+ "fullname VARCHAR,"
				+ "imgAddress VARCHAR,"
				+ "phone VARCHAR,"
				+ "telephone VARCHAR,"
				+ "email VARCHAR,"
				+ "signature VARCHAR,"
				+ "isme VARCHAR, "
				+ "catalog VARCHAR(10),"
				+ "deptid VARCHAR(30),"
				+ "dept_descr VARCHAR(30),"
				+ "name_ac VARCHAR(30),"
				+ "emplid VARCHAR(30),"
				+ "possition_descr VARCHAR(30),"
				+ "possition_nbr VARCHAR(30))";
		String create_roleInfos = "CREATE TABLE if not exists roleInfos "
				+ "(" + "roleId VARCHAR," + "roleEnName VARCHAR,"
				+ "roleName VARCHAR," + "id VARCHAR" + ");";

		String create_mdatas = "CREATE TABLE if not exists mdatas " + "("
				+ "mid VARCHAR," + "K1 VARCHAR," + "enmtitle VARCHAR,"
				+ "mtitle VARCHAR," + "moduleKey VARCHAR," + "micon VARCHAR,"
				+ "mversion VARCHAR," + "id VARCHAR," + "msort VARCHAR" + ");";
		String create_fdatas = "CREATE TABLE if not exists fdatas "
				+ "("
				+ "fid VARCHAR,"
				+ "zip VARCHAR,"
				+ "K2 VARCHAR,"
				+ "ftitle VARCHAR,"
				+ "zipver VARCHAR,"
				+ "ficon VARCHAR,"
				+ "enftitle VARCHAR,"
				+ "interfaceUrl VARCHAR," + "fversion VARCHAR," + "funckey VARCHAR,"
				+ "zipsize VARCHAR," + "mid VARCHAR," + "id VARCHAR," + "newmsg INTEGER,"
				+ "fstatus VARCHAR," + "fsort VARCHAR" + ");";

		// commonInfos, ua, FileInfo and exceptions get an autoincrement integer key. The other
		// tables declare no primary key, so duplicate rows are accepted.
		String create_commonInfos = "CREATE TABLE if not exists commonInfos "
				+ "(" + "commonInfoId INTEGER PRIMARY KEY autoincrement,"
				+ "funcIpAddress VARCHAR," + "zipVersion VARCHAR,"
				+ "zipAddress VARCHAR" + ");";

		String create_ua = "CREATE TABLE if not exists ua "
				+ "(" + "id INTEGER PRIMARY KEY autoincrement,"
				+ "name VARCHAR COLLATE NOCASE," 
				+ "pwd VARCHAR,"
				+ "isSavePwd VARCHAR"  
				+ ");";

		/**
		 * 对象数据库
		 * */

		String create_FileInfo = "create table if not exists FileInfo"
				+ "(uid Integer primary key autoincrement,"
				+ "f_id varchar(50),"
				+ "f_type varchar(10)," // 文件的类型
				+ "f_path varchar(1000000))"; // 具体路径
		
		String create_exceptions = "CREATE TABLE if not exists exceptions "
				+ "(" + "expId INTEGER PRIMARY KEY autoincrement,"
				+ "mfrom VARCHAR," + "level VARCHAR,"
				+ "msg VARCHAR," + "data VARCHAR,"
				+ "infile VARCHAR," + "inmethod VARCHAR," + "exptime VARCHAR"
				+ ");";

		// execSQL throws on a failing statement. The exception stops the remaining creates and
		// leaves through createOrUpgradeTable before setVersion runs.
		mSQLiteDatabase.execSQL(create_userInfo);
		mSQLiteDatabase.execSQL(create_roleInfos);
		mSQLiteDatabase.execSQL(create_mdatas);
		mSQLiteDatabase.execSQL(create_fdatas);
		mSQLiteDatabase.execSQL(create_commonInfos);
		mSQLiteDatabase.execSQL(create_ua);
		//执行建对象数据库表的语句
		mSQLiteDatabase.execSQL(create_FileInfo);  
		
		mSQLiteDatabase.execSQL(create_exceptions);

	}

	/**
	 * Later calls return the same object whatever context they pass.
	 */
	public static KndNodDatabase getInstance(Context context) {
		if (database == null) {
			database = new KndNodDatabase(context);
		}
		return database;
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return mSQLiteDatabase;
	}

	/**
	 * Returns null rather than an empty cursor when the database never opened, so callers check
	 * before reading and close any cursor they get.
	 */
	public Cursor rawQuery(String sql) {
		Cursor cursor = null;
		if (mSQLiteDatabase != null) {
			cursor = mSQLiteDatabase.rawQuery(sql, null);
		}
		return cursor;
	}

	/**
	 * mess supplies, in order, the values bound to the ? placeholders in sql.
	 */
	public Cursor rawQuery(String sql, String[] mess) {
		Cursor cursor = null;
		if (mSQLiteDatabase != null) {
			cursor = mSQLiteDatabase.rawQuery(sql, mess);
		}
		return cursor;
	}

	public void execSQL(String sql) {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.execSQL(sql);
		}
	}

	/**
	 * The row id from SQLiteDatabase.insert, or -1 on error, is not returned to the caller.
	 */
	public void insert(String table, ContentValues values) {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.insert(table, null, values);
		}
	}

	/**
	 * The count of deleted rows is not passed back; update below likewise drops its count.
	 */
	public void delete(String table, String whereClause, String[] whereArgs) {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.delete(table, whereClause, whereArgs);
		}
	}
	
	public void update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.update(table, values, whereClause, whereArgs);
		}
	}

	// 关闭数据库
	public void close() {
		// The static instance is not cleared here, so getInstance keeps returning this object
		// after the handle is closed.
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}
}
