/*
 * Binds each DynamicTopic in the inherited mList to a row inflated from dynamic_real_list_item,
 * reusing inflated rows through a ViewHold stored as the row's tag. For each row it switches the
 * divider lines so the last row differs from the others, shows an unread badge based on the count,
 * colours the name by the member flag, shows a marker for important topics, formats the last time,
 * and requests the head image with a default drawable.
 */
package cn.lantavik.bmp.ui.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.adapter.ListAdapter;
import cn.lantavik.bmp.bean2.DynamicTopic;
import cn.lantavik.bmp.download.AsynImageLoader;
import cn.lantavik.bmp.ui.chatting.common.DatePatternUtils;

public class DynamicRealListAdapter extends ListAdapter<DynamicTopic> {

	public DynamicRealListAdapter(Context context) {
		super(context);
	}

	/**
	 * Holds a row's child views so a recycled row skips the findViewById lookups; one instance is
	 * attached as the tag of each inflated row.
	 */
	class ViewHold {
		ImageView iv_user_head;
		ImageView iv_point;
		View v_line_2;
		View v_line_3;
		TextView tv_name;
		TextView tv_desc;
		TextView tv_notice_count;
		TextView tv_date;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		final DynamicTopic item = mList.get(position);
		// A null convertView means there is no recycled row, so a new one is inflated and given a
		// holder; otherwise the holder set by that earlier inflation is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_real_list_item, null);
			viewHold = new ViewHold();
			viewHold.iv_user_head = (ImageView) convertView.findViewById(R.id.iv_user_head);
			viewHold.iv_point = (ImageView) convertView.findViewById(R.id.iv_point);
			viewHold.v_line_2 = convertView.findViewById(R.id.v_line_2);
			viewHold.v_line_3 = convertView.findViewById(R.id.v_line_3);
			viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHold.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHold.tv_notice_count = (TextView) convertView.findViewById(R.id.tv_notice_count);
			viewHold.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// A null item skips all binding and returns the row as inflated or recycled.
		if (item != null) {
			// Only the final position shows v_line_3 instead of v_line_2; both views are set in
			// each branch because a recycled row may carry the other state.
			if (position == mList.size() - 1) {
				viewHold.v_line_2.setVisibility(View.GONE);
				viewHold.v_line_3.setVisibility(View.VISIBLE);
			} else {
				viewHold.v_line_2.setVisibility(View.VISIBLE);
				viewHold.v_line_3.setVisibility(View.GONE);
			}

			long noReadCount = item.getCount();
			// Counts above 99 show an empty text on icon_over_point (150 gives no digits), 1 to 99
			// show the number on icon_num_point (7 gives "7"), and zero or less hides the badge as
			// INVISIBLE so it keeps its layout space.
			if (noReadCount > 99) {
				viewHold.tv_notice_count.setVisibility(View.VISIBLE);
				viewHold.tv_notice_count.setText("");
				viewHold.tv_notice_count.setBackgroundResource(R.drawable.icon_over_point);
			} else if (noReadCount > 0) {
				viewHold.tv_notice_count.setVisibility(View.VISIBLE);
				viewHold.tv_notice_count.setText(String.valueOf(item.getCount()));
				viewHold.tv_notice_count.setBackgroundResource(R.drawable.icon_num_point);
			} else {
				viewHold.tv_notice_count.setVisibility(View.INVISIBLE);
			}

			// Both branches set the same name text and differ only in colour: exactly "Y" selects
			// col_fd6d30, and anything else, null included, resets to black for recycled rows.
			if (item.getIsMember() != null && "Y".equals(item.getIsMember())) {
				viewHold.tv_name.setTextColor(mContext.getResources().getColor(R.color.col_fd6d30));
				viewHold.tv_name
						.setText(item.getEventTopicName());
			} else {
				viewHold.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
				viewHold.tv_name
						.setText(item.getEventTopicName());
			}
			// GONE rather than INVISIBLE, so the marker takes no space unless the flag is exactly
			// "Y".
			if (item.getIsImportant() != null && "Y".equals(item.getIsImportant())) {
				viewHold.iv_point.setVisibility(View.VISIBLE);
			} else {
				viewHold.iv_point.setVisibility(View.GONE);
			}

			viewHold.tv_desc.setText(item.getLastContext());
			String date = DatePatternUtils.getFormatTimeOther(item.getLastTime());
			viewHold.tv_date.setText(date);

			// ic_default_mhead is passed as the default drawable for the head image request.
			AsynImageLoader.getAsynImageLoader().showImageAsyn(viewHold.iv_user_head, item.getHeadImageUrl(),
					R.drawable.ic_default_mhead);
		}
		return convertView;
	}
}
