package cn.lantavik.bmp.ui.chatting.adater;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lantavik.bmp.R;

/**
 * 聊天界面“更多”功能：0 图片，1 拍照
 */
public class LazyAdapter extends BaseAdapter {
	private static final int[] ICONS = { R.drawable.ic_con_open_pic, R.drawable.ic_con_open_camera };
	private static final String[] NAMES = { "图片", "拍照" };
	private LayoutInflater inflater;

	public LazyAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public Object getItem(int position) {
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImgTextWrapper wrapper;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row, parent, false);
			wrapper = new ImgTextWrapper();
			wrapper.imageView = (ImageView) convertView.findViewById(R.id.list_image);
			wrapper.textView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(wrapper);
		} else {
			wrapper = (ImgTextWrapper) convertView.getTag();
		}
		wrapper.imageView.setImageResource(ICONS[position]);
		wrapper.textView.setText(NAMES[position]);
		return convertView;
	}
}
