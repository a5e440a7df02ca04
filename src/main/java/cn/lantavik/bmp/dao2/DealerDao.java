/*
 * Stores and reads Dealer records in the dealer table of KndBmpDatabase. Reads build SQL text with
 * the dealer number written in as a quoted literal (passed through escapeSql) and copy columns 1
 * to 11 by position onto Dealer setters. Writes pass ContentValues and "?" arguments. The current
 * dealer is the one whose number BmpPrefUtil holds under KEY_DEALER_NUMBER. Except in
 * isExistDealer, errors are printed and swallowed, so callers get an empty list or a blank Dealer
 * instead of an exception.
 */
package cn.lantavik.bmp.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.lantavik.bmp.bean2.Dealer;
import cn.lantavik.bmp.common.BmpPrefUtil;

import java.util.ArrayList;
import java.util.List;

public class DealerDao {
	private static DealerDao mInstance;
	private Context c;

	public DealerDao(Context c) {
		this.c = c;
	}

	public static DealerDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DealerDao(context);
		}
		return mInstance;
	}

	// 转义单引号，以便安全地拼入 SQL 字符串字面量
	private static String escapeSql(String value) {
		// Doubling each quote keeps it inside the literal, e.g. O'Neil becomes O''Neil; null stays
		// null and is then concatenated as the text 'null'.
		return value == null ? null : value.replace("'", "''");
	}

	public List<Dealer> findDealers() {
		List<Dealer> dealers = new ArrayList<Dealer>();
		Dealer dealer;
		try {
			String sql = "select * from dealer";
			Cursor cursor = KndBmpDatabase.getInstance(c).rawQuery(sql);
			if (cursor != null) {
				// Columns are read by position, so this mapping depends on the dealer table's
				// column order; column 0 is not read.
				while (cursor.moveToNext()) {
					dealer = new Dealer();
					dealer.setDealerNumber(cursor.getString(1));
					dealer.setDealerName(cursor.getString(2));
					dealer.setWecahtSceneid(cursor.getString(3));
					dealer.setBmpSceneid(cursor.getString(4));
					dealer.setPhone(cursor.getString(5));
					dealer.setEmail(cursor.getString(6));
					dealer.setDealerqrurl(cursor.getString(7));
					dealer.setStoreno(cursor.getString(8));
					dealer.setStorename(cursor.getString(9));
					dealer.setUapwd(cursor.getString(10));
					dealer.setIsSave(cursor.getString(11));
					dealers.add(dealer);
				}
			}
			cursor.close();
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
		return dealers;
	}

	public Dealer getDealer(String dealerno) {
		// Returned with its fields unset when no row matches or an error occurs; this method never
		// returns null.
		Dealer dealer = new Dealer();
		try {
			String sql = "select * from dealer where dealernumber='" + escapeSql(dealerno)
					+ "'";
			Cursor cursor = KndBmpDatabase.getInstance(c).rawQuery(sql);
			if (cursor != null) {
				// Only the first matching row is copied.
				if (cursor.moveToNext()) {
					dealer.setDealerNumber(cursor.getString(1));
					dealer.setDealerName(cursor.getString(2));
					dealer.setWecahtSceneid(cursor.getString(3));
					dealer.setBmpSceneid(cursor.getString(4));
					dealer.setPhone(cursor.getString(5));
					dealer.setEmail(cursor.getString(6));
					dealer.setDealerqrurl(cursor.getString(7));
					dealer.setStoreno(cursor.getString(8));
					dealer.setStorename(cursor.getString(9));
					dealer.setUapwd(cursor.getString(10));
					dealer.setIsSave(cursor.getString(11));
				}
			}
			cursor.close();
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
		return dealer;
	}

	public Dealer findCurrentDealer() {
		Dealer dealer = new Dealer();
		try {
			// With no saved number the empty default is used, and the result stays a blank Dealer
			// unless a row has that dealer number.
			String dealeron = BmpPrefUtil.getString("KEY_DEALER_NUMBER", "");
			String sql = "select * from dealer where dealernumber='" + escapeSql(dealeron)
					+ "'";
			Cursor cursor = KndBmpDatabase.getInstance(c).rawQuery(sql);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					dealer.setDealerNumber(cursor.getString(1));
					dealer.setDealerName(cursor.getString(2));
					dealer.setWecahtSceneid(cursor.getString(3));
					dealer.setBmpSceneid(cursor.getString(4));
					dealer.setPhone(cursor.getString(5));
					dealer.setEmail(cursor.getString(6));
					dealer.setDealerqrurl(cursor.getString(7));
					dealer.setStoreno(cursor.getString(8));
					dealer.setStorename(cursor.getString(9));
					dealer.setUapwd(cursor.getString(10));
					dealer.setIsSave(cursor.getString(11));
				}
			}
			cursor.close();
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
		return dealer;
	}

	/**
	 * 插入
	 */
	public void insertDealer(Dealer dealer) {
		try {
			ContentValues values = new ContentValues();
			values.put("dealernumber", dealer.getDealerNumber());
			// The dealer name goes into the column name, not dealerName; updateDealer follows the
			// same rule.
			values.put("name", dealer.getDealerName());
			values.put("wecahtSceneid", dealer.getWecahtSceneid());
			values.put("bmpSceneid", dealer.getBmpSceneid());
			values.put("phone", dealer.getPhone());
			values.put("email", dealer.getEmail());
			values.put("dealerqrurl", dealer.getDealerqrurl());
			values.put("storeno", dealer.getStoreno());
			values.put("storename", dealer.getStorename());
			values.put("uapwd", dealer.getUapwd());
			values.put("isSave", dealer.getIsSave());
			KndBmpDatabase.getInstance(c).insert("dealer", values);
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}

	}

	/**
	 * 更新
	 */
	public void updateDealer(Dealer dealer) {
		try {
			// The column names come from DBUtil's mapping of the Dealer fields; dealerName is
			// stored in the column name, as in insertDealer.
			ContentValues values = DBUtil.getContentValues(dealer);
			values.remove("dealerName");
			values.put("name", dealer.getDealerName());
			// Changes every row whose dealernumber equals this dealer's number.
			KndBmpDatabase.getInstance(c).update("dealer", values,
					"dealernumber=?", new String[] { dealer.getDealerNumber() });
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
	}

	/**
	 * 删除
	 */
	public void deleteDealer(String dealer) {
		try {
			// Removes every row whose dealernumber equals the argument.
			KndBmpDatabase.getInstance(c).delete("dealer", "dealernumber=?",
					new String[] { dealer });
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
	}

	public boolean isExistDealer(String dealer) {
		boolean exists = false;
		String sql = "select * from dealer where dealernumber='" + escapeSql(dealer)+"'";
		Cursor cursor = KndBmpDatabase.getInstance(c).rawQuery(sql);
		// True when the query returns at least one row with that dealer number.
		if (cursor!=null&&cursor.moveToNext()) {
			exists= true;
			cursor.close();
		}else{
			cursor.close();
			exists= false;
		}
		return exists;
	}
}
