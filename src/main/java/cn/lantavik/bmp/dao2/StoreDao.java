/*
 * Keeps dealer stores in the store table of KndBmpDatabase. It lists a dealer's stores, fetches
 * one by dealer and store number, and inserts, updates, deletes or checks a store. A store is
 * matched by storenumber together with dealernumber. Reads map columns by position from index 1 to
 * 9, while writes name their columns, with storeName kept in the column name. Apart from
 * isExistStore, failures are caught and logged, so callers get an empty list, an empty Store or no
 * change instead of an exception.
 */
package cn.lantavik.bmp.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import cn.lantavik.bmp.bean2.Store;

import java.util.ArrayList;
import java.util.List;

public class StoreDao {

    private static StoreDao mInstance;
    private Context context;
    /**
     * String literals are interned, so this monitor is shared with any code that locks on an equal
     * literal; in this class only getStoreByno takes it.
     */
    private static final String UNREADLOCK = "UNREADLOCK";

    private StoreDao(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance on first use; later calls ignore their context argument.
     */
    public static StoreDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StoreDao(context);
        }
        return mInstance;
    }

    /**
     * 查询经销商下所有门店
     *
     * @param dealer
     * @return
     */
    public List<Store> findStores(String dealer) {
        // Stays empty when nothing matches or the query throws.
        List<Store> stores = new ArrayList<>();
        try {
            String sql = "select * from store where dealernumber=" + quote(dealer);
            Cursor cursor = KndBmpDatabase.getInstance(context).rawQuery(sql);
            if (cursor != null) {
                // Starting before the first row, moveToNext visits each row once. Columns are read
                // by index, so the mapping depends on the table's column order, and index 0 is
                // never read.
                while (cursor.moveToNext()) {
                    Store store = new Store();
                    Log.d("ee", ">>>>>>>>>>" + cursor.getString(1));
                    store.setStoreNumber(cursor.getString(1));
                    store.setDealerNumber(cursor.getString(2));
                    store.setStoreName(cursor.getString(3));
                    store.setAddress(cursor.getString(4));
                    store.setWecahtSceneid(cursor.getString(5));
                    store.setBmpSceneid(cursor.getString(6));
                    store.setPhone(cursor.getString(7));
                    store.setEmail(cursor.getString(8));
                    store.setStoreqrurl(cursor.getString(9));
                    stores.add(store);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stores;
    }
    /**
     * 根据storenumber获取store
     *
     * @param dealer,no
     * @return
     */
    public Store getStoreByno(String dealer,String no) {
        // Created up front and returned even when no row matches, so a missing store comes back as
        // a Store with unset fields rather than null.
        Store store = new Store();
        synchronized (UNREADLOCK) {
            try {
                String sql = "select * from store where dealernumber=" + quote(dealer) + " and storenumber=" + quote(no);
                Cursor cursor = KndBmpDatabase.getInstance(context).rawQuery(sql);
                // Only the first matching row is used, with the same positional mapping as
                // findStores.
                if (cursor != null && cursor.moveToNext()) {
                    store.setStoreNumber(cursor.getString(1));
                    store.setDealerNumber(cursor.getString(2));
                    store.setStoreName(cursor.getString(3));
                    store.setAddress(cursor.getString(4));
                    store.setWecahtSceneid(cursor.getString(5));
                    store.setBmpSceneid(cursor.getString(6));
                    store.setPhone(cursor.getString(7));
                    store.setEmail(cursor.getString(8));
                    store.setStoreqrurl(cursor.getString(9));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return store;
    }

    public void insertStore(Store store){
        try {
                ContentValues values = new ContentValues();
                // Each Store field goes to a named column, and the store name is written to the
                // column name.
                values.put("storenumber",store.getStoreNumber());
                values.put("dealernumber",store.getDealerNumber());
                values.put("name",store.getStoreName());
                values.put("address",store.getAddress());
                values.put("wecahtSceneid",store.getWechatSceneid());
                values.put("bmpSceneid",store.getBmpSceneid());
                values.put("phone",store.getPhone());
                values.put("email",store.getEmail());
                values.put("storeqrurl",store.getStoreqrurl());
                KndBmpDatabase.getInstance(context).insert("store", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateStore(Store store) {
            try {
                // Values come from DBUtil's mapping of the Store fields; storeName is stored in the
                // column name, as in insertStore.
                ContentValues values = DBUtil.getContentValues(store);
                // Dropping the storeName key before adding name keeps the update to the name
                // column used by insertStore.
                values.remove("storeName");
                values.put("name", store.getStoreName());
                // The where clause uses the storenumber and dealernumber held by the Store being
                // passed in.
                KndBmpDatabase.getInstance(context).update("store", values, "storenumber=? and dealernumber=?",
                        new String[]{store.getStoreNumber(), store.getDealerNumber()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    public void deleteStore(String storenumber, String dealer) {
        try {
            // Removes every row with this store number under this dealer; no match deletes
            // nothing.
            KndBmpDatabase.getInstance(context).delete("store", "storenumber=? and dealernumber=?",
                    new String[]{storenumber , dealer});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isExistStore(String storenumber, String dealer){
        boolean flag = false;
        String sql = "select * from store where storenumber=" + quote(storenumber) + " and dealernumber=" + quote(dealer);
        Cursor cursor = KndBmpDatabase.getInstance(context).rawQuery(sql);
        // True when at least one row matches. The cursor is closed on both branches.
        if(cursor != null && cursor.moveToNext()){
            cursor.close();
            flag = true;
        }else{
            cursor.close();
        }
        return flag;
    }

    // 转为带引号并转义的SQL字符串字面量
    private static String quote(String value) {
        // A null value becomes the quoted text null, not SQL NULL; the result includes its own
        // single quotes.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
