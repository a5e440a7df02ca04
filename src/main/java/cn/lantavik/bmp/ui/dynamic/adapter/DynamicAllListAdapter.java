/*
 * Renders each DynamicTopic in the inherited mList as a dynamic_all_list_item row. A row shows an
 * avatar, name, latest content, formatted last time, an importance dot and an unread badge. Rows
 * are recycled through a ViewHold stored as the view's tag, so getView sets every changing view
 * state on each call instead of relying on layout defaults.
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

public class DynamicAllListAdapter extends ListAdapter<DynamicTopic> {

	public DynamicAllListAdapter(Context context) {
		super(context);
	}

	/**
	 * @param position
	 *            :当前position
	 * @param convertView
	 *            ：布局控件
	 * @param parent
	 *            ：父控件
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// position indexes mList directly. A null entry skips all binding, so a recycled row keeps
		// the content of its earlier use.
		DynamicTopic dTopic = mList.get(position);
		ViewHold viewHold;
		String noticeCount = null;
		// Only a freshly inflated view pays for the findViewById lookups; a recycled one reuses
		// the holder saved by setTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dynamic_all_list_item, null);
			viewHold = new ViewHold();

			viewHold.iv_user_head = (ImageView) convertView
					.findViewById(R.id.iv_user_head);
			viewHold.iv_point = (ImageView) convertView
					.findViewById(R.id.iv_point);
			viewHold.v_line_2 = convertView.findViewById(R.id.v_line_2);
			viewHold.v_line_3 = convertView.findViewById(R.id.v_line_3);
			viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHold.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHold.tv_notice_count = (TextView) convertView
					.findViewById(R.id.tv_notice_count);
			viewHold.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		if (dTopic != null) {
			// 判断是否是最后一个
			if ((position == mList.size() - 1)) {
				// 最后是一个
				viewHold.v_line_2.setVisibility(View.GONE);
				// Only the last row shows v_line_3 in place of v_line_2. Both views are set in
				// each branch because a recycled view may come from either kind of row.
				viewHold.v_line_3.setVisibility(View.VISIBLE);

			} else {

				viewHold.v_line_2.setVisibility(View.VISIBLE);
				viewHold.v_line_3.setVisibility(View.GONE);
			}
			// Badge rule: above 99 shows a blank badge on the over-point background, 1 to 99 shows
			// the digits on the number background, and 0 or below hides it. For example, 150 gives
			// a blank badge and 7 gives "7".
			long count = dTopic.getCount();
			if (count > 99) {
				viewHold.tv_notice_count.setVisibility(View.VISIBLE);
				// The text is cleared because a recycled badge may still hold a number from
				// another row.
				viewHold.tv_notice_count.setText("");
				viewHold.tv_notice_count.setBackgroundResource(R.drawable.icon_over_point);

			}
			// 获取的count数目大于0，填充数据并显示
			else if (count > 0) {
				viewHold.tv_notice_count.setVisibility(View.VISIBLE);
				noticeCount = String.valueOf(dTopic.getCount());
				viewHold.tv_notice_count.setText(noticeCount);
				viewHold.tv_notice_count.setBackgroundResource(R.drawable.icon_num_point);
			}
			// 获取的count数目小于等于0，隐藏
			else {
				// INVISIBLE, unlike GONE, keeps the badge's space in the layout.
				viewHold.tv_notice_count.setVisibility(View.INVISIBLE);
			}

			// The name is drawn in col_fd6d30 only when the flag is exactly "Y"; null or any other
			// value gives black.
			if ((dTopic.getIsMember() != null) && "Y".equals(dTopic.getIsMember())) {
				viewHold.tv_name.setTextColor(mContext.getResources().getColor(R.color.col_fd6d30));
				viewHold.tv_name.setText(dTopic.getEventTopicName());
			} else {
				viewHold.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
				viewHold.tv_name.setText(dTopic.getEventTopicName());
			}

			if ((dTopic.getIsImportant() != null)
					&& "Y".equals(dTopic.getIsImportant())) {
				viewHold.iv_point.setVisibility(View.VISIBLE);
			} else {
				// Removed with GONE when the important flag is not "Y".
				viewHold.iv_point.setVisibility(View.GONE);
			}

			viewHold.tv_desc.setText(dTopic.getLastContext());
			
			// getFormatTimeOther turns the last time into the shown text; the expire list adapter
			// uses getFormatTime instead.
			String dateForm = DatePatternUtils.getFormatTimeOther(dTopic.getLastTime());
			viewHold.tv_date.setText(dateForm);
			
			// Hands the avatar view, the head image URL and the ic_default_mhead fallback to the
			// shared AsynImageLoader.
			AsynImageLoader.getAsynImageLoader().showImageAsyn(viewHold.iv_user_head,
					dTopic.getHeadImageUrl(), R.drawable.ic_default_mhead);
		}
		return convertView;
	}

	/**
	 * Caches one row's views. One instance is made per inflated view and kept as that view's tag.
	 */
	class ViewHold {
		ImageView iv_user_head;
		ImageView iv_point;
		View v_line_2;
		View v_line_3;
		TextView tv_name;
		TextView tv_desc;
		TextView tv_date;
		TextView tv_notice_count;

	}
}
