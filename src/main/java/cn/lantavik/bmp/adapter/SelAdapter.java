/*
 * Feeds a list of saved Account entries to a list view, one row per account showing its login name
 * and a delete icon. getView binds each row and tags the icon with its Account. The adapter itself
 * handles icon clicks: it deletes that account through AccountDao, reports it to the callback,
 * drops it from the list and redraws, then calls lastDelCallback once the list is empty.
 */
package cn.lantavik.bmp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.Account;
import cn.lantavik.bmp.dao2.AccountDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Login界面UserAccount列表数据适配器
 * 
 */
public class SelAdapter extends BaseAdapter implements View.OnClickListener {
	private List<Account> UAlist = new ArrayList<Account>();
	private Context context;
	private UALastDeleteCallback deleteCallback;

	public SelAdapter() {
		super();
	}
	
	/**
	 * 最后一条账号数据删除时的动作
	 * @param deleteCallback
	 */
	public void setDeleteCallback(UALastDeleteCallback deleteCallback) {
		this.deleteCallback = deleteCallback;
	}

	public interface UALastDeleteCallback{
		void delCallback(Account account);
		void lastDelCallback();
	}

	/**
	 * Supplies the context that getView inflates with and onClick passes to AccountDao; the
	 * caller's list object is kept by reference, so later removals change it too.
	 */
	public SelAdapter(Context context, List<Account> UAlist) {
		this.context = context;
		this.UAlist = UAlist;
	}

	@Override
	public int getCount() {
		return UAlist == null ? 0 : UAlist.size();
	}

	@Override
	public Object getItem(int position) {
		return UAlist == null ? null : UAlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.login_editview_list_item, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.delImage);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Account account = UAlist.get(position);
		viewHolder.textView.setText(account.getLoginName());
		// The tag lets onClick recover which account was hit, since one listener serves every row.
		viewHolder.imageView.setTag(account);
		viewHolder.imageView.setOnClickListener(this);
		return convertView;
	}

	public void refresh(List<Account> UAlist, Account currentshow) {
		// 删除的非当前帐号
		if (null != currentshow && null != UAlist && UAlist.contains(currentshow))
			UAlist.remove(currentshow);
		this.UAlist = UAlist;
		this.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Account ua = (Account) v.getTag();
		AccountDao.getInstance(context).deleteAccount(ua.getLoginName());
		// setDeleteCallback must have been called first, because both callback calls here have no
		// null check.
		deleteCallback.delCallback(ua);
		UAlist.remove(ua);
		notifyDataSetChanged();
		if(null == UAlist || UAlist.size() == 0) {
			deleteCallback.lastDelCallback();
		}
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

}
