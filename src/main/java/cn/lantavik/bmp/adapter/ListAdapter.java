/*
 * Base list adapter that holds a replaceable data list; subclasses supply getView and read their
 * items from mList.
 */
package cn.lantavik.bmp.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，子类只实现getView
 */
public abstract class ListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mList;

	public ListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 设置数据并刷新
	 */
	public void setList(List<T> list) {
		// Keeps the caller's list itself rather than a copy, so later changes to that list show
		// only after another notifyDataSetChanged.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
