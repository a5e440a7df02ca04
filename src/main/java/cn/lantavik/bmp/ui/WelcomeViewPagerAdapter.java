/*
 * PagerAdapter that turns a list of drawable resource ids into full-screen ImageViews. Each page
 * decodes its bitmap when it is created, and recycles it when the pager removes the page. A map
 * tracks the bitmaps that are still live, so onDestroy can recycle whatever remains. Clicks on a
 * page are passed to an optional listener, together with the page position.
 */
package cn.lantavik.bmp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 欢迎页滑动控件
 */
public class WelcomeViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private OnViewClickListener mClickListener;
    private List<Integer> mList; // 图片列表
    /**
     * Each bitmap is stored as its own key, so the map works as a set of bitmaps that have not yet
     * been released.
     */
    private HashMap<Object, Bitmap> mViewPagerBitmap = new HashMap<Object, Bitmap>();

    public WelcomeViewPagerAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Recycles the page's bitmap and drops it from the map before removing the view, so
        // onDestroy does not handle it again.
        if (object instanceof ImageView) {
            ImageView ivObj = (ImageView) object;
            if ((ivObj.getDrawable() instanceof BitmapDrawable)) {
                Bitmap b = ((BitmapDrawable) ivObj.getDrawable()).getBitmap();
                if (b != null) {
                    b.recycle();
                    if (mViewPagerBitmap.containsKey(b)) {
                        mViewPagerBitmap.remove(b);
                    }
                }
            }
        }
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of an exception.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself, so a page matches a view only when they are the
        // same object.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(final View view, final int position) {
        // Each call builds a new view and decodes a new bitmap; nothing is reused between pages.
        ImageView imageView = new ImageView(mContext);
        imageView.setOnClickListener(new View.OnClickListener() {// 点击回调给设置的监听器
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(v, position);
                }
            }
        });
        imageView.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        // A position outside the list leaves the ImageView empty and adds no bitmap.
        if (mList != null && position < mList.size()) {
            int rId = mList.get(position);
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), rId);
            if (bitmap != null) {
                // Tracked so that onDestroy can recycle the bitmap if destroyItem never runs for
                // this page.
                mViewPagerBitmap.put(bitmap, bitmap);
            }
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ((ViewPager) view).addView(imageView, 0);// viewpager中添加view
        return imageView;
    }

    /**
     * 设置图片资源列表<br>
     *
     * @param list 数据集合
     */
    public void setList(List<Integer> list) {
        // The pager is notified so that it reads the new count and rebuilds its pages.
        mList = list;
        notifyDataSetChanged();
    }

    public void onDestroy() {
        // Skips bitmaps that are already recycled; the map is not cleared afterwards.
        for (Map.Entry<Object, Bitmap> entry : mViewPagerBitmap.entrySet()) {
            if (entry != null && !entry.getValue().isRecycled()) {
                entry.getValue().recycle();
            }
        }
    }

    /**
     * 设置ViewPager每一个item点击监听器<br>
     *
     * @param listener 监听器
     */
    public void setViewClickListener(OnViewClickListener listener) {
        // May be null, in which case page clicks are ignored.
        this.mClickListener = listener;
    }

    /**
     * ViewPager点击Item回调接口
     */
    public interface OnViewClickListener {
        void onClick(View v, int position);
    }

}
