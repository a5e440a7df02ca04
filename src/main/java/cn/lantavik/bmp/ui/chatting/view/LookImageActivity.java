/*
 * Shows the device's image albums as a list. onCreate initialises the shared AlbumHelper and wires
 * the list view, then a worker thread loads the buckets and a fallback bitmap and hands a new
 * adapter to the UI thread. Tapping a row opens ImageGridActivity for that bucket. Static fields
 * expose the latest instance, a flag that makes the activity close on resume, and the fallback
 * bitmap.
 */
package cn.lantavik.bmp.ui.chatting.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.ui.chatting.adater.ImageBucketAdapter;
import cn.lantavik.bmp.ui.chatting.common.ChatConstant;
import cn.lantavik.bmp.ui.chatting.common.ImageBucket;
import cn.lantavik.bmp.utils.AlbumHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

@NavigationConfig(isShow = true, titleId = R.string.photo_str)
public class LookImageActivity extends BaseActivity {

	ListView buckt_list;
	ImageBucketAdapter adapter;
	/**
	 * Assigned to the newest instance in onCreate.
	 */
	public static LookImageActivity lookImageActivity;
	public static boolean isFinish;
	public static Bitmap bimap;

	List<ImageBucket> dataList;

	AlbumHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		lookImageActivity = this;
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// 先取到列表控件，再开后台线程（线程里建适配器要用它）
		initView();
		initData();
	}

	private void initData() {

		// Load the image buckets off the UI thread
		new Thread(new Runnable() {
					@Override
					public void run() {
						dataList = helper.getImagesBucketList(false);
						// Decodes ic_failure_photo into the static bimap each time onCreate runs;
						// a failure to close the stream is ignored.
						InputStream in = getResources().openRawResource(R.drawable.ic_failure_photo);
						bimap = BitmapFactory.decodeStream(in);
						try {
							in.close();
						} catch (IOException e) {
						}
						// Reads buckt_list from this thread; onCreate runs initView before starting
						// the thread, so the list view is already assigned.
						adapter = new ImageBucketAdapter(LookImageActivity.this, dataList, buckt_list);
						// setAdapter must run on the UI thread. Until it does, the list has no
						// rows, so a click cannot reach dataList before the worker has filled it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								buckt_list.setAdapter(adapter);
							}
						});
					}
				}).start();
	}

	private void initView() {
		buckt_list = (ListView) findViewById(R.id.buckt_list);
		buckt_list.setDivider(null);
		buckt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(LookImageActivity.this, ImageGridActivity.class);
				// The bucket's image list travels as a Serializable extra, and its name goes under
				// "imageFileName".
				intent.putExtra(ChatConstant.EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
				intent.putExtra("imageFileName", dataList.get(position).bucketName);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When isFinish is already true on resume, the activity closes itself at once.
		if (isFinish) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper's bucket data and the adapter's contents; either may still be null
		// if the worker never finished.
		if (helper != null)
			helper.clearBuckets();
		if (adapter != null) {
			adapter.clear();
		}
	}
}
