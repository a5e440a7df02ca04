/*
 * Reads and writes rows of the t_account table through the shared BmpDdklDatabase helper, using
 * loginName as the key for lookup, update and delete. Rows become Account objects through
 * DBUtil.getObject, and Account objects become column values through DBUtil.getContentValues. Each
 * query method closes its cursor before returning.
 */
package cn.lantavik.bmp.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.lantavik.bmp.bean2.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {
	/**
	 * Lazily created single instance; it keeps the Context from the first getInstance call.
	 */
	private static AccountDao mInstance;
	private Context c;

	public AccountDao(Context c) {
		this.c = c;
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static AccountDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AccountDao(context);
		}
		return mInstance;
	}

	/**
	 * Returns every row, newest id first; an empty table gives an empty list, not null.
	 */
	public List<Account> findAccounts() {
		Cursor cursor = BmpDdklDatabase.getInstance(c).query("t_account", null,
				null, new String[] {}, null, null, "id desc");
		List<Account> list = convertToList(cursor);
		cursor.close();
		return list;
	}

	/**
	 * 按登录名获取账号
	 */
	public Account getAccount(String name) {
		Account account = new Account();
		Cursor cursor = BmpDdklDatabase.getInstance(c).query("t_account", null,
				"loginName=?", new String[] { name }, null, null, null);
		// getEntityByMoveToFirst returns null when no row matches, so the empty Account built
		// above is replaced by null; if several rows share a login name, only the first is used.
		account = getEntityByMoveToFirst(cursor);
		cursor.close();
		return account;
	}

	/**
	 * 插入
	 */
	public void insertAccount(Account account) {
		try {
			ContentValues values = DBUtil.getContentValues(account);
			// Failures are printed and not rethrown, and the row id returned by insert is
			// discarded.
			BmpDdklDatabase.getInstance(c).insert("t_account", values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新
	 */
	public void updateAccount(Account account) {
		try {
			ContentValues values = DBUtil.getContentValues(account);
			// Changes every row whose loginName equals the account's login name.
			BmpDdklDatabase.getInstance(c).update("t_account", values,
					"loginName=?", new String[] { account.getLoginName() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除
	 */
	public void deleteAccount(String name) {
		try {
			BmpDdklDatabase.getInstance(c).delete("t_account", "loginName=?",
					new String[] { name });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isExistAccount(String name) {
		Account account = getAccount(name);
		// getAccount returns null only when no row matched, so this is true exactly when at least
		// one row has that login name.
		if (account != null) {
			return true;
		} else {
			return false;
		}
	}

	private List<Account> convertToList(Cursor cursor) {
		List<Account> fileList = new ArrayList<Account>();
		// moveToFirst is false on an empty cursor, which leaves the empty list to be returned.
		if (cursor.moveToFirst()) {
			fileList = new ArrayList<Account>();
			do {
				Account obj = getEntity(cursor);
				fileList.add(obj);
			} while (cursor.moveToNext());
		}
		return fileList;
	}

	private Account getEntityByMoveToFirst(Cursor cursor) {
		Account obj = null;
		if (cursor.moveToFirst()) {
			obj = getEntity(cursor);
		}
		return obj;
	}

	private Account getEntity(Cursor cursor) {
		Account obj = (Account) DBUtil.getObject(cursor, Account.class);
		return obj;
	}

}
