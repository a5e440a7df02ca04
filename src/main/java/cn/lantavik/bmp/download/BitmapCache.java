/*
 * Thread-safe map from key to softly referenced bitmaps, so the garbage collector may free entries
 * when memory runs low.
 */
package cn.lantavik.bmp.download;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片内存缓存，内存不足时可被回收
 */
public class BitmapCache {
	private Map<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();

	public synchronized Bitmap get(String key) {
		SoftReference<Bitmap> ref = mCache.get(key);
		// Returns null both for a key never stored and for a bitmap already reclaimed; either case
		// needs a reload.
		return ref == null ? null : ref.get();
	}

	/**
	 * 图片为null时去掉该项
	 */
	public synchronized void put(String key, Bitmap bitmap) {
		if (bitmap == null) {
			mCache.remove(key);
		} else {
			mCache.put(key, new SoftReference<Bitmap>(bitmap));
		}
	}

	public synchronized void clear() {
		mCache.clear();
	}
}
