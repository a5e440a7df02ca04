/*
 * Process-wide key-value store backed by one Hashtable, created eagerly and reached through
 * getCache. Values are plain Objects, so callers cast what getParma returns.
 */
package cn.lantavik.bmp.ui.chatting.common;

import java.util.Hashtable;

public class DataCache {

	private static final DataCache mDataCache = new DataCache();
	private final Hashtable<String, Object> dataCache = new Hashtable<String, Object>();

	public static final String TAG = "DataCache";

	private DataCache() {

	}

	public static DataCache getCache() {
		return mDataCache;
	}

	public void putParma(String key, Object value) {

		// Hashtable rejects a null key or value with NullPointerException.
		removeParma(key);
		dataCache.put(key, value);
	}

	public Object getParma(String key) {
		// Returns null when the key is absent.
		return dataCache.get(key);
	}

	public Object removeParma(String key) {
		return dataCache.remove(key);
	}

	public void clearCache() {
		if (dataCache != null) {
			dataCache.clear();
		}
	}
}
