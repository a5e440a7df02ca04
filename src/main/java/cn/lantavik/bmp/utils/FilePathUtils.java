package cn.lantavik.bmp.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.lantavik.bmp.common.BmpPrefUtil;

import java.io.File;

/**
 * 文件存放目录：SD卡上应用根目录下的接收、图片、录音目录（末尾不带“/”）
 */
public class FilePathUtils {

	/**
	 * 接收的文件
	 */
	public static String getRecvFilePath() {
		return getFolder("recv");
	}

	/**
	 * 拍照的图片
	 */
	public static String getDefaultImageFilePath() {
		return getFolder("image");
	}

	/**
	 * 录音
	 */
	public static String getDefaultRecordPath() {
		return getFolder("record");
	}

	// 目录不存在时创建
	private static String getFolder(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(),
				BmpPrefUtil.getString("KEY_MEDIA_ROOTPATH", "kingnod") + "/" + name);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	/**
	 * 选择的文件的本地路径
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
