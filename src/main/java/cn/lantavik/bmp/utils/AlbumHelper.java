package cn.lantavik.bmp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import cn.lantavik.bmp.ui.chatting.common.ImageBucket;
import cn.lantavik.bmp.ui.chatting.common.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册：从媒体库读出图片，按所在目录分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	private Map<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 图片目录列表，refresh为false时用已读出的结果
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || bucketList.isEmpty()) {
			buildImagesBucketList();
		}
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	public synchronized void clearBuckets() {
		bucketList.clear();
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		// 缩略图：图片id -> 缩略图路径
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cur = cr.query(Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { Thumbnails.IMAGE_ID, Thumbnails.DATA }, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				thumbnails.put(cur.getString(0), cur.getString(1));
			}
			cur.close();
		}
		cur = cr.query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.BUCKET_DISPLAY_NAME, Media.DATA }, null, null,
				Media.DATE_MODIFIED + " desc");
		if (cur == null) {
			return;
		}
		while (cur.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cur.getString(0);
			item.imagePath = cur.getString(2);
			item.thumbnailPath = thumbnails.get(item.imageId);
			String name = cur.getString(1);
			ImageBucket bucket = bucketList.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				bucketList.put(name, bucket);
			}
			bucket.imageList.add(item);
			bucket.count++;
		}
		cur.close();
	}
}
