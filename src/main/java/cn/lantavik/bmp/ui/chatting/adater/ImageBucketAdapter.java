package cn.lantavik.bmp.ui.chatting.adater;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.adapter.ListAdapter;
import cn.lantavik.bmp.download.BitmapCache;
import cn.lantavik.bmp.ui.chatting.common.ImageBucket;
import cn.lantavik.bmp.ui.chatting.common.ImageItem;
import cn.lantavik.bmp.ui.chatting.view.LookImageActivity;
import cn.lantavik.bmp.utils.ImageUtil;

import java.util.List;

/**
 * 相册目录列表：第一张图片的缩略图、目录名、图片数
 */
public class ImageBucketAdapter extends ListAdapter<ImageBucket> {
	private BitmapCache cache = new BitmapCache();

	public ImageBucketAdapter(Activity act, List<ImageBucket> list, ListView listView) {
		super(act);
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_bucket, parent, false);
		}
		ImageBucket bucket = mList.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(bucket.count));
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		Bitmap bitmap = null;
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem item = bucket.imageList.get(0);
			String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
			bitmap = cache.get(path);
			if (bitmap == null) {
				bitmap = ImageUtil.getSmallBitmap(path, 100 * 100);
				cache.put(path, bitmap);
			}
		}
		// 读不出图片时显示默认图
		image.setImageBitmap(bitmap != null ? bitmap : LookImageActivity.bimap);
		return convertView;
	}

	public void clear() {
		cache.clear();
	}
}
