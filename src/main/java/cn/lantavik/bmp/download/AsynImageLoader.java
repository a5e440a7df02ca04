/*
 * Image display helper over the Universal Image Loader singleton that BApplication initializes.
 * Both methods use options where the default resource covers loading, an empty URL and failure,
 * with memory and disk caching.
 */
package cn.lantavik.bmp.download;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 异步加载网络图片（头像等）
 */
public class AsynImageLoader {
	private static AsynImageLoader mInstance;

	public static synchronized AsynImageLoader getAsynImageLoader() {
		if (mInstance == null) {
			mInstance = new AsynImageLoader();
		}
		return mInstance;
	}

	private DisplayImageOptions getOptions(int defRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defRes).showImageForEmptyUri(defRes)
				.showImageOnFail(defRes).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * 先显示默认图，再异步加载url；url为空时保持默认图
	 */
	public void showImageAsyn(ImageView imageView, String url, int defRes) {
		// Clears any grey filter a recycled ImageView kept from showGreyImageAsyn, so a reused
		// view shows normal colour.
		imageView.clearColorFilter();
		ImageLoader.getInstance().displayImage(url, imageView, getOptions(defRes));
	}

	/**
	 * 灰色显示（客户已失效）
	 */
	public void showGreyImageAsyn(ImageView imageView, String url, int defRes) {
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 removes all colour, leaving a greyscale image.
		matrix.setSaturation(0);
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
		ImageLoader.getInstance().displayImage(url, imageView, getOptions(defRes));
	}
}
