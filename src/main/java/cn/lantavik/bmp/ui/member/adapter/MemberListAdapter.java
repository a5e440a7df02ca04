/*
 * Binds MemberInfo rows from mList into a recycled item layout, cached through the ViewHold in
 * each view's tag. Each row's group header and bottom border are chosen by comparing it with its
 * neighbours in mList, so the grouping follows the list's existing order. Rows with isImportant
 * "Y" are grouped under a 重要客户 header when they start the list, and other rows are grouped by the
 * year-date of their scan date. A registered member's row also shows the phone number and a call
 * icon, and taps on that icon go to the listener set through setPhoneCallClickListener, together
 * with the row position.
 */
package cn.lantavik.bmp.ui.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.adapter.ListAdapter;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.common.OnMyClickListener;
import cn.lantavik.bmp.download.AsynImageLoader;
import cn.lantavik.bmp.ui.chatting.common.DateUtil;

public class MemberListAdapter extends ListAdapter<MemberInfo> {

    /**
     * Stays null until setPhoneCallClickListener is called, and any icon tap before that is
     * ignored.
     */
    private OnMyClickListener mPhoneCallClickListener;

    public MemberListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // mList may hold null entries: such a row binds nothing, and the rows next to it treat it
        // as a group boundary.
        final MemberInfo item = mList.get(position);
        ViewHold viewHold;
        if (convertView == null) {
            // A new holder is built only when no view is recycled, and the child lookups run once
            // per inflated view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.member_list_item, null);
            viewHold = new ViewHold();
            viewHold.iv_user_head = (ImageView) convertView.findViewById(R.id.iv_user_head);
            viewHold.iv_phone_icon = (ImageView) convertView.findViewById(R.id.iv_phone_icon);
            viewHold.v_line_1 = convertView.findViewById(R.id.v_line_1);
            viewHold.v_line_2 = convertView.findViewById(R.id.v_line_2);
            viewHold.v_line_3 = convertView.findViewById(R.id.v_line_3);
            viewHold.tv_groups = (TextView) convertView.findViewById(R.id.tv_groups);
            viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHold.tv_phone_no = (TextView) convertView.findViewById(R.id.tv_phone_no);
            // Storing the holder in the tag lets recycled views skip the findViewById lookups on
            // later binds.
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        if (item != null) {

            // A recycled view still carries the previous row's header, so the header is cleared
            // first and turned back on only by one of the cases below.
            viewHold.tv_groups.setVisibility(View.GONE);
            viewHold.tv_groups.setText("");
            viewHold.v_line_1.setVisibility(View.GONE);
            String isImp = item.getIsImportant();

            // Only position 0 or a non-important row can get a header, so important rows after
            // position 0 never show one.
            viewHold.tv_name.setText(item.getShowName());

            // 第一个是重要客户时，显示重要客户分组
            if (position == 0 && "Y".equals(isImp)) {
                viewHold.tv_groups.setVisibility(View.VISIBLE);
                viewHold.tv_groups.setText("重要客户");
                viewHold.v_line_1.setVisibility(View.GONE);
            }

            // 第一个不是收藏的分组
            if (position == 0 && !"Y".equals(isImp)) {
                String date = item.getScanDate();
                viewHold.tv_groups.setVisibility(View.VISIBLE);
                viewHold.tv_groups.setText(DateUtil.getYearDate(date));
                // A date header shows the v_line_1 separator, while the 重要客户 header above keeps it
                // hidden.
                viewHold.v_line_1.setVisibility(View.VISIBLE);
            }

            // 其他非重要客户
            if (position != 0 && !"Y".equals(isImp)) {
                MemberInfo preItem = mList.get(position - 1);
                // The first non-important row after the important block, or after a null entry,
                // always starts a date group, even if dates match.
                if (preItem == null || "Y".equals(preItem.getIsImportant())) {// 上一条是重要客户时，显示日期分组头
                    viewHold.tv_groups.setVisibility(View.VISIBLE);
                    viewHold.tv_groups.setText(DateUtil.getYearDate(item.getScanDate()));
                    viewHold.v_line_1.setVisibility(View.VISIBLE);
                } else {
                    String preDate = preItem.getScanDate();
                    String date = item.getScanDate();
                    // With a null previous date no header is added. Otherwise a header starts
                    // whenever the two rows' year-dates differ, so consecutive rows with the same
                    // year-date share one header.
                    if (preDate != null && !DateUtil.getYearDate(preDate).equals(DateUtil.getYearDate(date))) {
                        viewHold.tv_groups.setVisibility(View.VISIBLE);
                        viewHold.tv_groups.setText(DateUtil.getYearDate(date));
                        viewHold.v_line_1.setVisibility(View.VISIBLE);
                    }
                }
            }

            // 底部边框

            // 最后一个（下一条为空时也按最后一个）
            if (position == mList.size() - 1 || mList.get(position + 1) == null) {
                viewHold.v_line_2.setVisibility(View.GONE);
                viewHold.v_line_3.setVisibility(View.VISIBLE);
            } else {
                // Not the last row, so position + 1 is in range and not null.
                MemberInfo nextItem = mList.get(position + 1);
                // 当前和下一条都是重要客户
                if ("Y".equals(item.getIsImportant()) && "Y".equals(nextItem.getIsImportant())) {
                    viewHold.v_line_2.setVisibility(View.VISIBLE);
                    viewHold.v_line_3.setVisibility(View.GONE);
                }
                // 当前是重要客户，下一条不是重要客户
                if ("Y".equals(item.getIsImportant()) && !"Y".equals(nextItem.getIsImportant())) {
                    viewHold.v_line_2.setVisibility(View.GONE);
                    viewHold.v_line_3.setVisibility(View.VISIBLE);
                }

                // 当前和下一条都不是重要客户，按日期是否相同区分
                if (!"Y".equals(item.getIsImportant()) && !"Y".equals(nextItem.getIsImportant())) {
                    String nextDate = nextItem.getScanDate();
                    String date = item.getScanDate();
                    // A null next date keeps this row inside its group, so it gets the inner
                    // divider.
                    if (nextDate != null && !DateUtil.getYearDate(nextDate).equals(DateUtil.getYearDate(date))) {
                        viewHold.v_line_2.setVisibility(View.GONE);
                        viewHold.v_line_3.setVisibility(View.VISIBLE);
                    } else {
                        viewHold.v_line_2.setVisibility(View.VISIBLE);
                        viewHold.v_line_3.setVisibility(View.GONE);
                    }
                }
            }

            // Registered members get the highlighted name colour, the phone number and the call
            // icon. Other rows hide the number and set the icon INVISIBLE, so it still takes up
            // its space.
            if (item.getIsMember() != null && "Y".equals(item.getIsMember())) {// 注册会员
                viewHold.tv_name.setTextColor(mContext.getResources().getColor(R.color.col_fd6d30));
                viewHold.tv_phone_no.setText(item.getPhone());
                viewHold.tv_phone_no.setVisibility(View.VISIBLE);
                viewHold.iv_phone_icon.setVisibility(View.VISIBLE);
            } else {// 未注册会员
                viewHold.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHold.tv_phone_no.setText("");
                viewHold.tv_phone_no.setVisibility(View.GONE);
                viewHold.iv_phone_icon.setVisibility(View.INVISIBLE);
            }
            if ("Y".equals(item.getHaveAction())) {// 有动态
                AsynImageLoader.getAsynImageLoader().showImageAsyn(viewHold.iv_user_head, item.getImgUrl(),
                        R.drawable.ic_default_mhead);
            } else {// 置灰
                AsynImageLoader.getAsynImageLoader().showGreyImageAsyn(viewHold.iv_user_head, item.getImgUrl(),
                        R.drawable.ic_default_mhead);

                // This runs after the member colour, so a row without actions always shows a black
                // name, even for a registered member.
                viewHold.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
            }

            // 拨打电话
            viewHold.iv_phone_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPhoneCallClickListener != null) {
                        mPhoneCallClickListener.onClick(v, position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Replaces any previous listener, and passing null turns the call taps off.
     */
    public void setPhoneCallClickListener(OnMyClickListener listener) {
        mPhoneCallClickListener = listener;
    }

    /**
     * Holds the row's child views. v_line_1 is toggled with a date header, and v_line_2 and
     * v_line_3 are the two bottom border styles.
     */
    class ViewHold {
        TextView tv_groups;
        ImageView iv_phone_icon;
        TextView tv_name;
        TextView tv_phone_no;
        ImageView iv_user_head;
        View v_line_1, v_line_2, v_line_3;

    }
}
