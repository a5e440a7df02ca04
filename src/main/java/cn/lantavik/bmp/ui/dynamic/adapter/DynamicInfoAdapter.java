/*
 * Renders NewDynamic entries from dynamic_info_item as a timeline grouped by year. A year header
 * and top arrow appear above a row whenever DateUtil.getYearDate gives it a different string from
 * the previous entry. Each row shows DateUtil.getHoursTime text, the content with an optional
 * track-time prefix, an importance dot, and a right arrow for two event types. Rows are recycled
 * through the ViewHold tag, so each branch sets both shown and hidden states.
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
import cn.lantavik.bmp.bean2.NewDynamic;
import cn.lantavik.bmp.ui.chatting.common.DateUtil;

public class DynamicInfoAdapter extends ListAdapter<NewDynamic> {

	public DynamicInfoAdapter(Context mContext) {
		super(mContext);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NewDynamic dynamicInfo = mList.get(position);
		ViewHold viewHold;

		// Inflation and lookups happen only for new rows; recycled rows reuse the tagged holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dynamic_info_item, null);
			viewHold = new ViewHold();

			viewHold.tv_groups = (TextView) convertView
					.findViewById(R.id.tv_groups);
			viewHold.v_line_1 = convertView.findViewById(R.id.v_line_1);
			viewHold.iv_top_arrow = (ImageView) convertView
					.findViewById(R.id.iv_top_arrow);
			viewHold.iv_point = (ImageView) convertView
					.findViewById(R.id.iv_point);
			viewHold.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHold.tv_desc = (TextView) convertView
					.findViewById(R.id.tv_desc);
			viewHold.iv_right_arrow = (ImageView) convertView.findViewById(R.id.iv_right_arrow);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		// 判断，第一个的按年分组
		if (dynamicInfo != null) {
			// The first row always opens a group, with its year header, the top arrow, and no
			// v_line_1.
			if (position == 0) {
				String groups = DateUtil.getYearDate(dynamicInfo.getTimestamp());
				viewHold.tv_groups.setVisibility(View.VISIBLE);
				viewHold.tv_groups.setText(groups);
				viewHold.iv_top_arrow.setVisibility(View.VISIBLE);
				viewHold.v_line_1.setVisibility(View.GONE);
			}

			// 其余的，都要判断和上一条的时间戳相差，按年份进行分取
			if (position != 0) {
				// Only the previous entry is compared, so a year that reappears after another one
				// gets a second header. For example, years A, A, B put headers on rows 0 and 2
				// only.
				NewDynamic lastDynamicInfo = mList.get(position - 1);
				String groups = DateUtil.getYearDate(dynamicInfo.getTimestamp());
				String lastGroups = DateUtil.getYearDate(lastDynamicInfo
						.getTimestamp());
				// A null year string for this row hides the header. A non-null year after a null
				// one shows it, because equals(null) is false.
				if (groups != null && !groups.equals(lastGroups)) {
					viewHold.tv_groups.setVisibility(View.VISIBLE);
					viewHold.tv_groups.setText(groups);
					viewHold.iv_top_arrow.setVisibility(View.VISIBLE);
					viewHold.v_line_1.setVisibility(View.GONE);
				} else {
					viewHold.tv_groups.setVisibility(View.GONE);
					// Clearing the text stops a recycled header from keeping an older year.
					viewHold.tv_groups.setText("");
					viewHold.iv_top_arrow.setVisibility(View.GONE);
					viewHold.v_line_1.setVisibility(View.VISIBLE);
				}
			}

			if (dynamicInfo.getIsImportant() != null
					&& "Y".equals(dynamicInfo.getIsImportant())) {
				viewHold.iv_point.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the dot's space reserved, unlike the GONE used in the topic list
				// adapters.
				viewHold.iv_point.setVisibility(View.INVISIBLE);
			}

			// A null track time becomes an empty string, so the content is never prefixed with
			// "null". No separator is placed between the two parts.
			String tag = (dynamicInfo.getTrackTime() == null) ? "" : dynamicInfo.getTrackTime();
			viewHold.tv_desc.setText(tag+ dynamicInfo.getContext());
			String date = DateUtil.getHoursTime(dynamicInfo.getTimestamp());
			viewHold.tv_date.setText(date);
			
			// Only event types "22" and "26" show the right arrow. The null check keeps equals
			// from being called on a missing type.
			if(dynamicInfo.getEventType()!=null&&(dynamicInfo.getEventType().equals("22") || dynamicInfo.getEventType().equals("26"))){
				viewHold.iv_right_arrow.setVisibility(View.VISIBLE);
			} else {
				viewHold.iv_right_arrow.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Caches one row's views and is kept as the view's tag for reuse.
	 */
	class ViewHold {
		TextView tv_groups;
		View v_line_1;
		ImageView iv_top_arrow;
		ImageView iv_point;
		TextView tv_date;
		TextView tv_desc;
		ImageView iv_right_arrow;
	}
}
