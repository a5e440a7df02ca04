/*
 * Full-screen pager over the image messages of one chat. On a worker thread, loadData reads the
 * cached NewMsg list for the memberId extra, keeps only SEND_IMAGE and SEND_ORIGINAL_IMAGE
 * messages, and finds the page whose id matches the msgId extra. The UI thread then installs
 * SamplePagerAdapter, which decodes each page's media file into an ImageView and caches the
 * bitmaps by message id. curPos tracks the shown page for the "n/total" title and for the save
 * action in the overflow popup. That action decodes the file again, inserts it into MediaStore and
 * broadcasts a media scan. A "close_act" broadcast toggles the title bar.
 */
package cn.lantavik.bmp.ui.chatting.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.NewMsg;
import cn.lantavik.bmp.download.BitmapCache;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.ui.chatting.common.ChatConstant;
import cn.lantavik.bmp.ui.chatting.common.DataCache;
import cn.lantavik.bmp.ui.chatting.common.InputStreamWrapper;
import cn.lantavik.bmp.ui.chatting.common.RightTopPopwindow;
import cn.lantavik.bmp.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@NavigationConfig(isShow = false, titleId = R.string.photo_str)
public class ViewPagerActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	public TextView title_txt;
	private TextView cancel;
	private TextView moreBtn;
	private RelativeLayout menu_layout;
	private RelativeLayout title_layout;

	private TextView save_bt;
	private TextView download_bt;
	private SamplePagerAdapter pagerAdapter;
	private CloseActReceiver receiver;
	private static Bitmap bitmap;

	private RelativeLayout mai_title_bar;
	private Button back;

	private ImageView download_iv;
	private TextView download_tv;
	private ProgressBar download_pgb;
	private LinearLayout download_layout;

	/**
	 * Context used by the adapter to build page views and open resources.
	 */
	private Context c;

	private DataCache mDataCache = DataCache.getCache();
	List<NewMsg> items = new ArrayList<NewMsg>();
	/**
	 * -1 means the requested message has not been found yet; loadData and onPageSelected set it to
	 * a real index.
	 */
	private int curPos = -1; // 默认当前位置为-1
	private int itemsCount = 0;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_chat_gallery);
		c = this;
		initView();
		registerReceiver();
		loadData();
	}

	private void loadData() {
		// With no extras nothing is loaded, and the pager stays without an adapter.
		if (getIntent().getExtras() == null) {
			return;
		}
		// 获得列表对应的值
		final String memberId = getIntent().getStringExtra("memberId");
		// 需要显示的消息主键ID
		final String msgId = getIntent().getStringExtra("msgId");

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NewMsg> list = (List<NewMsg>) mDataCache.getParma(memberId);
				if (list != null) {
					for (NewMsg msg : list) {
						if (ChatConstant.SEND_IMAGE.equals(msg.getMsgType())
								|| ChatConstant.SEND_ORIGINAL_IMAGE.equals(msg.getMsgType())) {
							items.add(msg);
							// Only the first match sets curPos. For example, with image messages
							// A, B, C and msgId of B, curPos becomes 1 and the title shows 2/3.
							if (-1 == curPos && msg.getMsgId().equals(msgId)) {
								curPos = items.size() - 1;
							}
						}
					}
					// The adapter shares the activity's items list rather than a copy. When the
					// cache has no list for memberId, pagerAdapter stays null and items stays
					// empty.
					pagerAdapter = new SamplePagerAdapter(items);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Falls back to the first page when msgId was not among the image
						// messages.
						if (-1 == curPos)
							curPos = 0;
						itemsCount = items.size();
						title_txt.setText(new StringBuilder(String.valueOf(curPos + 1)).append("/")
								.append(itemsCount).toString());

						mViewPager.setAdapter(pagerAdapter);
						// Called after setAdapter so the target page exists to jump to.
						mViewPager.setCurrentItem(curPos);

						menu_layout.setVisibility(View.GONE);
					}
				});
			}
		}).start();
	}

	private void registerReceiver() {
		receiver = new CloseActReceiver();
		// The same action string is checked again in CloseActReceiver.onReceive.
		IntentFilter filter = new IntentFilter("close_act");
		registerReceiver(receiver, filter);
	}

	private void initView() {
		title_txt = (TextView) findViewById(R.id.tvTitle);
		menu_layout = (RelativeLayout) findViewById(R.id.camera_choice);

		save_bt = (TextView) findViewById(R.id.save_bt);
		download_bt = (TextView) findViewById(R.id.download_bt);
		cancel = (TextView) findViewById(R.id.cancle);
		moreBtn = (TextView) findViewById(R.id.moreBtn);

		mViewPager = (ViewPager) findViewById(R.id.viewer);
		title_layout = (RelativeLayout) findViewById(R.id.rl_layout);

		download_iv = (ImageView) findViewById(R.id.download_image);
		download_tv = (TextView) findViewById(R.id.download_text);
		download_pgb = (ProgressBar) findViewById(R.id.download_progress);
		download_layout = (LinearLayout) findViewById(R.id.download_layout);

		moreBtn.setOnClickListener(this);
		cancel.setOnClickListener(this);
		save_bt.setOnClickListener(this);
		download_bt.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new onPageChangeListener());
		// Keeps three pages on each side of the current one alive, so up to seven decoded pages
		// can exist at once.
		mViewPager.setOffscreenPageLimit(3);

		cancel.setText(R.string.cancel);
		// Only the save action is offered; the download controls stay hidden.
		download_bt.setVisibility(View.GONE);
		download_layout.setVisibility(View.GONE);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == moreBtn) {
			mai_title_bar = (RelativeLayout) findViewById(R.id.rl_layout);
			int width = getResources().getDisplayMetrics().widthPixels;
			// The popup is 3/7 of the screen width in integer pixels; for example, 1080 px gives
			// 3240 / 7 = 462 px.
			final RightTopPopwindow popwindow = new RightTopPopwindow(this, width * 3 / 7);
			popwindow.setBackGround(new ColorDrawable(Color.parseColor("#83000000")));
			popwindow.addView(R.drawable.chatto_save_img_to_album, "保存到手机")
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// curPos indexes items, so the save runs only when at least one image
							// page exists.
							if (items.size() != 0) {
								// Decodes the file again at full size through returnBitmap instead
								// of reusing the adapter's cached bitmap.
								boolean issave = saveImage(returnBitmap(items.get(curPos)
										.getMediaPath()));
								if (issave) {
									ToastUtil.getInstance().showImageMessage(ViewPagerActivity.this,
											getResources().getString(R.string.save_success_str));
								} else {
									ToastUtil.getInstance().showImageMessage(ViewPagerActivity.this,
											getResources().getString(R.string.save_lose_str));
								}
								popwindow.disMissPopWindow();
							}
						}
					});
			// Anchored to the title bar and offset 200 px left of the screen's right edge.
			popwindow.showPopWindow(mai_title_bar, width - 200, 0);
		}
		if (v == back) {
			back();
		}
	}

	/**
	 * Only the first argument is used. Any exception, such as a missing file, is printed and
	 * yields null, and an OutOfMemoryError during decoding also yields null after requesting a GC.
	 */
	protected Bitmap returnBitmap(String... params) {
		String path = params[0];
		Bitmap bm = null;
		try {
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			InputStreamWrapper bis = new InputStreamWrapper(fis, 1024 * 8, file.length());
			try {
				bm = BitmapFactory.decodeStream(bis);
			} catch (OutOfMemoryError e) {
				System.gc();
			}
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Returns true only when MediaStore accepts the bitmap and the new entry resolves to a file
	 * path. A null bitmap, a null insert result or an unresolved path all return false.
	 */
	public boolean saveImage(Bitmap bmp) {
		if (bmp == null) {
			return false;
		}

		String url = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "", "");
		Log.e("joe", "图片路径 ： ---------》" + url);
		if (url == null) {
			return false;
		}
		Log.e("joe", "图片路径###### ： ---------》"
				+ getFilePathByContentResolver(this, Uri.parse(url)));
		String imagePath = getFilePathByContentResolver(this, Uri.parse(url));
		if (imagePath != null) {
			// 通知图库更新
			Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// The broadcast carries the file as a file:// Uri, after the path was checked for
			// non-null above.
			Uri contentUri = Uri.fromFile(new File(getFilePathByContentResolver(this, Uri.parse(url))));
			scannerIntent.setData(contentUri);
			sendBroadcast(scannerIntent);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Reads the DATA column of the entry's row. Returns null for a null uri or when the cursor
	 * does not hold exactly one row, and throws IllegalArgumentException when the query yields no
	 * cursor. The cursor is closed in all cases.
	 */
	private String getFilePathByContentResolver(Context context, Uri uri) {
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		String filePath = null;
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri + " returns null result.");
		}
		try {
			if ((c.getCount() != 1) || !c.moveToFirst()) {
			} else {
				filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			c.close();
		}
		return filePath;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first closes an open menu_layout and finishes the activity only on a second
		// press. Every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menu_layout.getVisibility() == View.VISIBLE) {
				menu_layout.setVisibility(View.GONE);
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the cached page bitmaps and unregisters the receiver registered in onCreate.
		if (pagerAdapter != null)
			pagerAdapter.clearBitmap();
		unregisterReceiver(receiver);
	}


	/**
	 * Each "close_act" broadcast flips the title bar between shown and hidden.
	 */
	private class CloseActReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("close_act".equals(intent.getAction())) {
				if (title_layout.getVisibility() == View.GONE) {
					title_layout.setVisibility(View.VISIBLE);
				} else {
					title_layout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Pages are plain ImageViews created per position. The count follows the shared items list.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		private BitmapCache memoryCache = new BitmapCache();

		List<NewMsg> items = null;

		public SamplePagerAdapter(List<NewMsg> resources) {
			items = resources;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageView photoView = new ImageView(c);
			NewMsg msg = items.get(position);
			String path = msg.getMediaPath();
			try {
				// A message without a media path shows rec_img_error, decoded fresh each time and
				// not cached. Any exception is swallowed, and the view is still added, possibly
				// without an image.
				if (TextUtils.isEmpty(path)) {
					Bitmap defaultBitmap = null;
					InputStream in = c.getResources().openRawResource(R.drawable.rec_img_error);
					try {
						defaultBitmap = BitmapFactory.decodeStream(in);
					} catch (OutOfMemoryError e) {
						System.gc();
					}
					in.close();
					photoView.setImageBitmap(defaultBitmap);
				} else {
					setImageBitmapByCache(photoView, msg.getMsgId(), path);
				}
			} catch (Exception e) {
			}
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Looks up the bitmap by message id first. On a miss it decodes in RGB_565, which uses 2
		 * bytes per pixel instead of 4, so a 1000x1000 image takes about 2 MB rather than 4 MB.
		 */
		private void setImageBitmapByCache(ImageView v, String key, String path) {
			Bitmap cacheBtp = memoryCache.get(key);
			if (cacheBtp != null) {
				v.setImageBitmap(cacheBtp);
			} else {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true; // 设置内存区域在必要时是否可以回收
					options.inInputShareable = true; // inPurgeable为true的情况下才生效，是否可以共享一个InputStream
					Bitmap btp = null;
					try {
						btp = BitmapFactory.decodeFile(path, options);
					} catch (OutOfMemoryError e) {
						System.gc();
					}

					v.setImageBitmap(btp);
					// After an OutOfMemoryError, btp is null and nothing is cached, so the next
					// instantiateItem for that page tries the decode again.
					if (btp != null) {
						memoryCache.put(key, btp);
					}

				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		public void clearBitmap() {
			if (memoryCache != null)
				memoryCache.clear();
		}

	}

	class onPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Keeps the title and curPos on the shown page; for example, position 4 of 10 items shows
		 * 5/10. This is how the save action targets the visible image.
		 */
		@Override
		public void onPageSelected(int position) {
			title_txt.setText(new StringBuilder(String.valueOf(position + 1)).append("/")
					.append(itemsCount).toString());
			menu_layout.setVisibility(View.GONE);
			curPos = position;
		}

	}

}
