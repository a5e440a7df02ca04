package cn.lantavik.bmp.ui.chatting.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.adapter.ListAdapter;
import cn.lantavik.bmp.download.BitmapCache;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.ui.chatting.common.ChatConstant;
import cn.lantavik.bmp.ui.chatting.common.ImageItem;
import cn.lantavik.bmp.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录中的图片，选中后发送
 */
@NavigationConfig(isShow = true, titleId = R.string.photo_str)
public class ImageGridActivity extends BaseActivity {
	private List<ImageItem> dataList;
	private Button sendBtn;
	private BitmapCache cache = new BitmapCache();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		getTopNavigation().setTitle(getIntent().getStringExtra("imageFileName"));
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(ChatConstant.EXTRA_IMAGE_LIST);
		final GridAdapter adapter = new GridAdapter();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				item.isSelected = !item.isSelected;
				adapter.notifyDataSetChanged();
				updateSendBtn();
			}
		});
		sendBtn = (Button) findViewById(R.id.submit_btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		updateSendBtn();
	}

	private void updateSendBtn() {
		int count = getSelectedPaths().size();
		sendBtn.setText("发送(" + count + ")");
		sendBtn.setEnabled(count > 0);
	}

	private ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (ImageItem item : dataList) {
			if (item.isSelected) {
				paths.add(item.imagePath);
			}
		}
		return paths;
	}

	// 选中的图片交给聊天界面发送，回到聊天界面时目录列表也关闭
	private void send() {
		Intent intent = new Intent("broadcast_path");
		intent.putExtra("path", getSelectedPaths());
		sendBroadcast(intent);
		LookImageActivity.isFinish = true;
		finish();
	}

	class GridAdapter extends ListAdapter<ImageItem> {

		GridAdapter() {
			super(ImageGridActivity.this);
			mList = dataList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = mList.get(position);
			String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
			Bitmap bitmap = cache.get(path);
			if (bitmap == null) {
				bitmap = ImageUtil.getSmallBitmap(path, 160 * 160);
				cache.put(path, bitmap);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else {
				image.setImageResource(R.drawable.ic_failure_photo);
			}
			((ImageView) convertView.findViewById(R.id.isselected)).setImageResource(
					item.isSelected ? R.drawable.ic_list_checked : R.drawable.ic_list_unchecked);
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cache.clear();
	}
}
