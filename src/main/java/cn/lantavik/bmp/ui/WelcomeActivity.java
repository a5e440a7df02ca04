/*
 * First-run guide that shows three full-screen images in a ViewPager, with a row of dots under it.
 * WelcomeViewPagerAdapter supplies the pages, and the page-change listener moves the enabled dot
 * to the current page. It also shows the start button only on the last page, and that button opens
 * the login screen and closes this one. When the activity is destroyed, the adapter is told to
 * recycle the bitmaps it decoded.
 */
package cn.lantavik.bmp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.notifiMgr.AppNotifyMgr;
import cn.lantavik.bmp.ui.login.view.LoginActivity;
import cn.lantavik.bmp.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口欢迎图
 */
public class WelcomeActivity extends Activity{

    private ViewPager viewPager; //欢迎页滑动控件
    private LinearLayout ll_viewPager_point; //欢迎页小圆点布局
    private TextView tv_welcome_start; //体验应用
    private WelcomeViewPagerAdapter mViewPagerAdapter; //欢迎页适配器
    private List<Integer> mImageList; //欢迎页图片列表
    /**
     * Index of the page last selected by the user.
     */
    private int mVPCurrentPosition; //欢迎页当前页
    /**
     * Index of the dot that is currently enabled; it starts at 0 to match the dot that initDots
     * enables.
     */
    private int mPointPosition = 0; //欢迎页小圆点位置
    @Override
    protected void onResume() {
        super.onResume();
        AppNotifyMgr.getInstance(WelcomeActivity.this).cancel();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A task that was brought forward closes this extra instance without building any views.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.welcome_activity);
            setViewPager();
        }
    }

    /**
     * 设置欢迎页图片
     */
    public void setViewPager(){
        ll_viewPager_point = (LinearLayout) findViewById(R.id.ll_viewPager_point);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tv_welcome_start = (TextView) findViewById(R.id.tv_welcome_start);
        // Hidden at the start, because the pager opens on the first page.
        tv_welcome_start.setVisibility(View.GONE);
        tv_welcome_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // The order of this list sets the page order and the number of dots.
        mImageList = new ArrayList<Integer>();
        mImageList.add(R.drawable.welcome_1);
        mImageList.add(R.drawable.welcome_2);
        mImageList.add(R.drawable.welcome_3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs only when there is more than one image, the same condition under which
                // initDots creates the dots, so getChildAt always finds a view.
                if (mImageList != null && mImageList.size() > 1) {
                    mVPCurrentPosition = position;
                    // Disables the old dot before enabling the new one, so exactly one dot is
                    // enabled. E.g. going from page 0 to page 1 disables dot 0 and enables dot 1.
                    ll_viewPager_point.getChildAt(mPointPosition).setEnabled(false);
                    mPointPosition = mVPCurrentPosition;
                    ll_viewPager_point.getChildAt(mPointPosition).setEnabled(true);
                    // With three images, index 2 is the last page, so the start button shows there
                    // and is hidden again if the user swipes back.
                    if (mPointPosition == mImageList.size() -1) {
                        tv_welcome_start.setVisibility(View.VISIBLE);
                    } else {
                        tv_welcome_start.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Dots are built before the adapter is set, so they exist before any page change is
        // reported.
        initDots();
        mViewPagerAdapter = new WelcomeViewPagerAdapter(WelcomeActivity.this);
        mViewPagerAdapter.setList(mImageList);
        viewPager.setAdapter(mViewPagerAdapter);
        // Selects the first page without animation, keeping it in step with dot 0.
        if (mImageList != null && mImageList.size() > 1) {
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * 初始化小圆点
     */
    private void initDots() {
        // With one image or none, no dots are shown.
        if (mImageList != null && mImageList.size() > 1) {
            ll_viewPager_point.removeAllViews();
            for (int i = 0; i < mImageList.size(); i++) {
                View view = new View(WelcomeActivity.this);
                // Each dot is 6dp square with a 6dp left gap, turned into pixels for this screen's
                // density.
                int widthHeight = CommonUtils.dip2px(WelcomeActivity.this, 6.0F);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthHeight, widthHeight);
                layoutParams.leftMargin = CommonUtils.dip2px(WelcomeActivity.this, 6.0F);
                view.setLayoutParams(layoutParams);
                view.setBackgroundResource(R.drawable.point_bg);
                // Only the first dot starts enabled; the enabled state marks the current page.
                if (i == 0) {
                    view.setEnabled(true);
                } else {
                    view.setEnabled(false);
                }
                ll_viewPager_point.addView(view);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Bitmaps are recycled before the activity finishes its own teardown.
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.onDestroy();
        }
        super.onDestroy();
    }
}
