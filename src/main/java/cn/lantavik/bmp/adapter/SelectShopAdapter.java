/*
 * Fills the store picker with one row per Store, showing its number and name; refreshData swaps
 * the backing list and redraws.
 */
package cn.lantavik.bmp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择门店界面的门店列表适配器
 */
public class SelectShopAdapter extends BaseAdapter {
	private List<Store> stores = new ArrayList<Store>();
	private Context context;

	public SelectShopAdapter(Context context, List<Store> stores) {
		this.context = context;
		refreshData(stores);
	}

	/**
	 * 刷新门店列表，null时清空
	 */
	public void refreshData(List<Store> stores) {
		// A null list becomes an empty one, so getCount and getItem never see null; a non-null
		// list is kept by reference.
		this.stores = stores == null ? new ArrayList<Store>() : stores;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return stores.size();
	}

	@Override
	public Store getItem(int position) {
		return stores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when the ListView offers no recycled view; a recycled row is reused
		// and only gets new text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.selectshop_lv_item, parent, false);
		}
		// The row text is the store number, a space, then the name: number A1 with name North
		// gives "A1 North".
		Store store = getItem(position);
		// 门店编号 门店名称
		((TextView) convertView.findViewById(R.id.tv_selectshop_item))
				.setText(store.getStoreNumber() + " " + store.getStoreName());
		return convertView;
	}
}
