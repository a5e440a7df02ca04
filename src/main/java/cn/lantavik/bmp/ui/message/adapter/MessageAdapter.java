package cn.lantavik.bmp.ui.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.adapter.ListAdapter;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.download.AsynImageLoader;
import cn.lantavik.bmp.ui.chatting.common.DatePatternUtils;

/**
 * Renders one row per message topic. Rows come in two groups by the topic's "Y"/"N" action flag,
 * and the "N" group gets a section header at its first row.
 */
public class MessageAdapter extends ListAdapter<MsgTopic> {

    private Context mContext;

    public MessageAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // mList is read directly, so position must be inside the current list; the neighbour
        // lookups below index it again with position + 1 and position - 1.
        final MsgTopic topic = mList.get(position);
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflating with a null parent drops the layout params of the item's root, so its root
            // width and height fall back to the list's defaults.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.frg_home_messageitem, null);
            holder.line = convertView.findViewById(R.id.v_line);
            holder.line1 = convertView.findViewById(R.id.v_line_1);
            holder.line2 = convertView.findViewById(R.id.v_line_2);
            holder.title = (RelativeLayout) convertView.findViewById(R.id.title);
            holder.itemIcon = (ImageView) convertView
                    .findViewById(R.id.imageView1);
            holder.lastContent = (TextView) convertView.findViewById(R.id.textView2);
            holder.lastDate = (TextView) convertView.findViewById(R.id.date);
            holder.name = (TextView) convertView.findViewById(R.id.textView1);
            holder.count = (TextView) convertView.findViewById(R.id.count);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A null last message shows as empty text instead of the string "null". Trimming keeps
        // leading or trailing whitespace from shifting the one-line preview.
        holder.lastContent.setText(topic.getLastMsg() == null ? "" : topic
                .getLastMsg().trim());
        long noReadCount = topic.getCount();
        // Counts above 99 show only the overflow badge with no digits. For example, 150 unread
        // gives an empty text on icon_over_point, while 7 shows "7" on icon_num_point.
        if(noReadCount > 99){
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText("");
            holder.count.setBackgroundResource(R.drawable.icon_over_point);
        }else if (noReadCount > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(noReadCount));
            holder.count.setBackgroundResource(R.drawable.icon_num_point);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // when the count drops to zero.
            holder.count.setVisibility(View.INVISIBLE);
        }

        holder.lastDate.setText( DatePatternUtils.getFormatTimeOther(topic.getLastTime()));
        String haveAction = topic.getHaveAction();
        String iconUrl = topic.getHeadImageUrl();
        // haveAction is compared with equals on the left, so a topic with a null flag throws here.
        // A value other than "Y" or "N" gets the grey icon and matches none of the layout branches
        // below.
        if(haveAction.equals("Y")) {
            
            AsynImageLoader.getAsynImageLoader().showImageAsyn(
                    holder.itemIcon, iconUrl, R.drawable.ic_default_mhead);
        }else{
            AsynImageLoader.getAsynImageLoader().showGreyImageAsyn(
                    holder.itemIcon, iconUrl, R.drawable.ic_default_mhead);
        }
        
        // Every branch sets visibility explicitly because convertView is recycled. A row reused
        // from another group would otherwise keep its header and lines.
        if(position == 0 && haveAction.equals("Y")){
            
            holder.line.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.name.setText(topic.getTopicName());
            // The short separator line1 is used when the next row is in the same group. The last
            // row gets line2 instead. Checking size() - 1 first keeps position + 1 inside the
            // list.
            if((position != mList.size()-1)&&!mList.get(position+1).getHaveAction().equals("N")){
                holder.line2.setVisibility(View.GONE);
                holder.line1.setVisibility(View.VISIBLE);
            }else{
                holder.line1.setVisibility(View.GONE);
                // When the next row starts the "N" group, both lines are GONE; a recycled row's
                // line2 is hidden again.
                if(position == mList.size()-1)
                    holder.line2.setVisibility(View.VISIBLE);
                else
                    holder.line2.setVisibility(View.GONE);
            }
            // In this branch any value other than "Y" is black. The branch below handles only "Y"
            // and "N", so other values keep the colour of the recycled view.
            if(topic.getIsMember().equals("Y")){
                holder.name.setTextColor(mContext.getResources().getColor(R.color.col_fd6d30));
            }else
                holder.name.setTextColor(Color.BLACK);
        }else if(position != 0 && haveAction.equals("Y")){
            
            holder.line.setVisibility(View.GONE);
            holder.name.setText(topic.getTopicName());
            holder.title.setVisibility(View.GONE);
            if((position != mList.size()-1)&&!mList.get(position+1).getHaveAction().equals("N")){
                holder.line2.setVisibility(View.GONE);
                holder.line1.setVisibility(View.VISIBLE);
            }else{
                holder.line1.setVisibility(View.GONE);
                if(position == mList.size()-1)
                    holder.line2.setVisibility(View.VISIBLE);
                else
                    holder.line2.setVisibility(View.GONE);
            }
            if(topic.getIsMember().equals("Y")){
                holder.name.setTextColor(mContext.getResources().getColor(R.color.col_fd6d30));
            }else if(topic.getIsMember().equals("N")){
                holder.name.setTextColor(Color.BLACK);
            }
        }else if(position == 0 && haveAction.equals("N")){
        
            holder.line.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.name.setText(topic.getTopicName());
            holder.name.setTextColor(Color.BLACK);
            if(position == mList.size()-1){
                holder.line2.setVisibility(View.VISIBLE);
                holder.line1.setVisibility(View.GONE);
            }else{
                holder.line2.setVisibility(View.GONE);
                holder.line1.setVisibility(View.VISIBLE);
            }
            
        }else if(position != 0 && haveAction.equals("N")){
          
            holder.name.setText(topic.getTopicName());
            holder.name.setTextColor(Color.BLACK);
            // The previous topic decides whether this row opens the "N" group. The index is valid
            // because this branch only runs when position is not 0.
            MsgTopic preTopic = mList.get(position-1);
            
            if(position == mList.size()-1){
                holder.line2.setVisibility(View.VISIBLE);
                holder.line1.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            }else{
                holder.line2.setVisibility(View.GONE);
                holder.line1.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
            }
            
            // The section header is shown only at the first "N" item after "Y" items
            if(preTopic.getHaveAction().equals("N")){
                holder.title.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            }else{
                holder.title.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class Holder {
        public TextView lastContent;
        public TextView lastDate;
        public TextView name;
        public TextView count;
        public ImageView itemIcon;
        public RelativeLayout title;
        public View line;
        public View line1;
        public View line2;
    }
}
