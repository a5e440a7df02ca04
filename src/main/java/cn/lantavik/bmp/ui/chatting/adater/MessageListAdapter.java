/*
 * Binds a list of chat messages to a ListView and handles taps on its rows. getView picks one of
 * three row layouts and fills it by message type: text, picture-and-text card ("G"), image, voice
 * ("A"), file ("F") or place ("PLACE"). The per-row listeners open other screens, resend a failed
 * message, copy text, or play a voice clip with a frame animation. refreshList only stores a
 * pending list, and getCount swaps it in under MESSAGE_LOCK, so the ListView's own getCount call
 * decides when new data is seen. Voice playback keeps its state in fields that all rows share:
 * mediaPlayer, playState, isPlay, selectedposition, stopHandler and the timer pool.
 */
package cn.lantavik.bmp.ui.chatting.adater;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.bean2.NewMsg;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.dao2.MsgTopicDao;
import cn.lantavik.bmp.download.AsynImageLoader;
import cn.lantavik.bmp.download.BitmapCache;
import cn.lantavik.bmp.ui.chatting.common.ChatConstant;
import cn.lantavik.bmp.ui.chatting.common.DatePatternUtils;
import cn.lantavik.bmp.ui.chatting.common.DateUtil;
import cn.lantavik.bmp.ui.chatting.presenter.IMChatPresenter;
import cn.lantavik.bmp.ui.chatting.view.ContentAct;
import cn.lantavik.bmp.ui.chatting.view.IMChatActivity;
import cn.lantavik.bmp.ui.chatting.view.ViewPagerActivity;
import cn.lantavik.bmp.ui.dao.KndNodDatabase;
import cn.lantavik.bmp.ui.member.view.MemberInfoAct;
import cn.lantavik.bmp.utils.FilePathUtils;
import cn.lantavik.bmp.utils.ImageUtil;
import cn.lantavik.bmp.widget.dialog.SimpleAlertDailog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageListAdapter extends BaseAdapter {

    /**
     * Monitor for the swap between mIMMessage and mIMMessagebak. Every read of the list in
     * getItem, getItemViewType and getView holds it too.
     */
    private static final String MESSAGE_LOCK = "message_lock";
    /**
     * 接收自来消息的图标动画
     */
    private static final int[] anim_left = { R.drawable.ic_playvoice_01, R.drawable.ic_playvoice_02, R.drawable.ic_playvoice_03 };
    /**
     * 发送消息的图标动画
     */
    private static final int[] anim_right = { R.drawable.ic_playvoice_me01, R.drawable.ic_playvoice_me02, R.drawable.ic_playvoice_me03 };
    private LayoutInflater inflater;
    /**
     * The list that rows are drawn from. The constructor stores the caller's list object as given,
     * and getCount replaces it with the pending list.
     */
    private List<NewMsg> mIMMessage = null;
    /**
     * Pending list from refreshList. It is non-null only until the next getCount moves it into
     * mIMMessage and nulls it.
     */
    private List<NewMsg> mIMMessagebak = null;
    /**
     * The host screen. It is used as the Context for inflating, dialogs and intents, and its topic
     * supplies the chat member id for the image viewer. clear() sets it to null.
     */
    private IMChatActivity mContext = null;
    /**
     * One player shared by every voice row. playMusic releases the previous instance before it
     * creates a new one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Position of the voice row last started. A later tap on the same position while playState is
     * true stops playback instead of restarting it.
     */
    private int selectedposition;
    /**
     * Handler of the voice row whose animation started last. stopPlay, stopPlayClick and the next
     * voice tap post to it to reset that row's icon.
     */
    private Handler stopHandler;
    private TextView timeTextView;
    /**
     * Media path chosen by the latest voice tap. The playback thread reads it when it runs, and
     * getView resets it to null on every bind.
     */
    private String voicePath;
    /**
     * Screen size in pixels, read once in the constructor. It sizes voice bubbles and sets the
     * pixel budget for image decoding.
     */
    private int width;
    private int height;
    /**
     * Scratch bitmap reused by PLACE rows for the marker image and then the labelled copy.
     */
    private Bitmap bitmap = null;
    /**
     * True from a successful start in playMusic until completion, stopPlay, stopPlayClick or a
     * second playMusic call sets it back to false.
     */
    private boolean playState = false;
    /**
     * Runs the 500 ms animation timer tasks. shutdownNow interrupts a running timer, and the voice
     * tap and stopPlay then put in a new single-thread pool.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(2);
    /**
     * 判断动画是否播放的变量
     */
    public boolean isPlay = false;
    private static final int UPDATE_UI = 10000;
    /**
     * Decoded images keyed by file path, filled by setImage and tosetImage. clear() empties it and
     * sets it to null.
     */
    private BitmapCache memoryCache = new BitmapCache();

    /**
     * The display size is read here once, so rows keep using the size measured at construction.
     */
    public MessageListAdapter(IMChatActivity context, List<NewMsg> items, ListView adapterList) {
        this.inflater = LayoutInflater.from(context);
        mContext = context;
        mIMMessage = items;
        Display display = mContext.getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
    }

    /**
     * Only stores the list as pending. It becomes current when the ListView calls getCount after
     * notifyDataSetChanged, so getItem still sees the old list until then.
     */
    public void refreshList(List<NewMsg> items) {
        synchronized (MESSAGE_LOCK) {
            mIMMessagebak = items;
        }
        notifyDataSetChanged();
    }

    /**
     * Moves a pending list into place before counting, so the count and the later getItem/getView
     * calls refer to the same list. A null list counts as 0 rows.
     */
    @Override public int getCount() {
        synchronized (MESSAGE_LOCK) {
            if (mIMMessagebak != null) {// 更新数据
                mIMMessage = mIMMessagebak;
                mIMMessagebak = null;
            }
        }
        return mIMMessage == null ? 0 : mIMMessage.size();
    }

    /**
     * Reads only the current list; a pending list is not consulted until getCount has run.
     */
    @Override public Object getItem(int position) {
        synchronized (MESSAGE_LOCK) {
            return mIMMessage.get(position);
        }
    }

    /**
     * The row id is simply the position, so ids are not stable across data changes.
     */
    @Override public long getItemId(int position) {
        synchronized (MESSAGE_LOCK) {
            return position;
        }
    }

    /**
     * Type 1 is a row whose flow is "me", 2 an incoming "G" card, 0 is anything else; this must stay
     * in step with the layout choice in getView, or a recycled row inflated for one layout is reused
     * for another.
     */
    @Override public int getItemViewType(int position) {
        synchronized (MESSAGE_LOCK) {
            NewMsg m = mIMMessage.get(position);
            if (null != m && m.getMsgFlow().equals("me")) {
                return 1;
            } else if (null != m && "G".equals(m.getMsgType())) {
                return 2;// 图文
            } else {
                return 0;
            }// 0 表示他发过的消息，1 表示 自己发过的消息
        }
    }

    /**
     * Three view types, matching the 0, 1 and 2 returned by getItemViewType.
     */
    @Override public int getViewTypeCount() {
        synchronized (MESSAGE_LOCK) {
            return 3;
        }
    }

    /**
     * Views of the file-message block, found inside its base layout. tvPgb is the same TextView as
     * the holder's imageProgress, so it is null except in the right-hand layout.
     */
    public class FileView {

        public LinearLayout base;
        public ImageView ivIcon;
        public TextView tvName;
        public TextView tvSize;
        public TextView tvPgb;
        public TextView tvStatus;
    }

    /**
     * Child views cached per row through the view tag. A field stays null when the inflated layout
     * lacks that id: imageProgress, for example, is set only for "me" rows, and status is
     * null-checked before use.
     */
    class Holder {
        // 时间
        private TextView txtTime;
        // 群提示
        private TextView groupTips;
        // 头像
        private ImageView avatarIV;
        // 消息内容-语音
        private RelativeLayout animIV;
        /**
         * Container of the chat bubble. It is hidden for "G" cards and shown again for text, voice
         * and place rows.
         */
        private RelativeLayout chatR;
        // 消息内容-语音时长
        private TextView recordTimeTV;
        private TextView recodeSizeTxt;
        // 消息信息-文字
        private TextView wordContentTV;
        // 消息内容-图片
        private ImageView imageContentIV;
        /**
         * Tappable message area; MsgListenner is attached to it on every bind.
         */
        private RelativeLayout rlConent;
        /**
         * Send-status area holding the progress spinner and the error icon. It is used only for
         * "me" rows, and only when the layout has it.
         */
        private RelativeLayout status;
        private ProgressBar progressBar;
        private ImageView imErr;
        private FileView fv;
        private ImageView forwardBG;
        private ImageView voicePlay;
        private RelativeLayout twRel;
        private TextView twTitile;
        private TextView twTime;
        private ImageView twCover;
        private TextView twDigest;
        private RelativeLayout twContent;
        private TextView imageProgress;

    }

    /**
     * Runs under MESSAGE_LOCK. It builds or reuses the holder, sets the time header and avatar,
     * shows the views for the message type, shows the send status for own messages, and attaches
     * new listeners that capture this row's entity and position.
     */
    @SuppressWarnings("deprecation") @Override public View getView(final int position, View convertView, ViewGroup parent) {
        synchronized (MESSAGE_LOCK) {
            final Holder holder;
            final NewMsg entity = (NewMsg) getItem(position);
            // Clears the shared voice path on every bind; a voice tap in MsgListenner sets it
            // again before starting playback.
            voicePath = null;
            // Layout is picked only when the row is first inflated. Incoming "G" rows get the card
            // layout and other incoming rows the left layout, each with its own view type, so a
            // recycled row always has the layout of its type. A flow value that is neither
            // "me" nor "ohter" leaves convertView null and the findViewById calls below throw.
            if (convertView == null) {
                holder = new Holder();
                if (entity.getMsgFlow().equals("me")) {
                    convertView = inflater.inflate(R.layout.chatting_item_right, null);
                    // Only the right-hand layout is expected to have this view. Left and card rows
                    // leave imageProgress null.
                    holder.imageProgress = ((TextView) convertView.findViewById(R.id.message_chat_img_progress));
                } else if (entity.getMsgFlow().equals("ohter") && entity.getMsgType().equals("G")) {//图文
                    convertView = inflater.inflate(R.layout.chatting_item_tuwen, null);
                } else if (entity.getMsgFlow().equals("ohter") && !entity.getMsgType().equals("G")) {
                    convertView = inflater.inflate(R.layout.chatting_item_left, null);
                }
                holder.txtTime = (TextView) convertView.findViewById(R.id.message_chat_time);
                holder.groupTips = (TextView) convertView.findViewById(R.id.group_tips);
                holder.avatarIV = (ImageView) convertView.findViewById(R.id.message_chat_avatar);
                holder.wordContentTV = (TextView) convertView.findViewById(R.id.message_chat_word);
                holder.imageContentIV = (ImageView) convertView.findViewById(R.id.message_chat_image);
                holder.recordTimeTV = (TextView) convertView.findViewById(R.id.message_chat_record_time);
                holder.recodeSizeTxt = (TextView) convertView.findViewById(R.id.message_chat_recode_size);
                holder.animIV = (RelativeLayout) convertView.findViewById(R.id.message_chat_anim);
                holder.rlConent = (RelativeLayout) convertView.findViewById(R.id.chat_item_msg_layout);
                holder.chatR = (RelativeLayout) convertView.findViewById(R.id.chatR);
                holder.status = (RelativeLayout) convertView.findViewById(R.id.layout_staus);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_progressbar);
                holder.imErr = (ImageView) convertView.findViewById(R.id.chat_send_err);
                holder.fv = new FileView();
                // The file block's children are looked up inside base, so every one of the three
                // layouts must contain message_chat_file.
                holder.fv.base = (LinearLayout) convertView.findViewById(R.id.message_chat_file);
                holder.fv.ivIcon = (ImageView) holder.fv.base.findViewById(R.id.message_chat_file_icon);
                holder.fv.tvName = (TextView) holder.fv.base.findViewById(R.id.message_chat_file_name);
                holder.fv.tvSize = (TextView) holder.fv.base.findViewById(R.id.message_chat_file_size);
                holder.fv.tvStatus = (TextView) holder.fv.base.findViewById(R.id.message_chat_file_status);
                holder.fv.tvPgb = holder.imageProgress;
                holder.forwardBG = (ImageView) convertView.findViewById(R.id.message_forward_bg);
                holder.voicePlay = (ImageView) convertView.findViewById(R.id.message_chat_chat_playing);
                //图文

                holder.twRel = (RelativeLayout) convertView.findViewById(R.id.twRel);
                holder.twTitile = (TextView) convertView.findViewById(R.id.tuwen_titile);
                holder.twTime = (TextView) convertView.findViewById(R.id.tuwen_time);
                holder.twCover = (ImageView) convertView.findViewById(R.id.tuwen_coverUrl);
                holder.twDigest = (TextView) convertView.findViewById(R.id.tuwen_digest);
                holder.twContent = (RelativeLayout) convertView.findViewById(R.id.tuwen_content);

                // Stores the holder on the row so a recycled convertView skips every findViewById
                // call.
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Reset on every bind because a recycled row may have shown them for an earlier
            // message. Only the image branch makes forwardBG visible again.
            holder.forwardBG.setVisibility(View.GONE);
            holder.recodeSizeTxt.setVisibility(View.GONE);

            if (convertView != null) {
                Log.i("MessageListAdapter", entity.getTimestamp());
                // Calls DatePatternUtils.JudgeChatTimeInFiveMinutes with the previous and current
                // timestamps. When it returns true the header is hidden, so a run of close
                // messages shows a single time. The first row always shows its time.
                if (position > 0) {
                    if (DatePatternUtils.JudgeChatTimeInFiveMinutes(mIMMessage.get(position - 1).getTimestamp(), entity.getTimestamp())) {
                        holder.txtTime.setVisibility(View.GONE);
                    } else {
                        holder.txtTime.setVisibility(View.VISIBLE);
                        String time = DateUtil.compareTime(entity.getTimestamp());
                        holder.txtTime.setText(time);
                    }
                } else {
                    holder.txtTime.setVisibility(View.VISIBLE);
                    holder.txtTime.setText(DateUtil.compareTime(entity.getTimestamp()));
                }

                // 头像消息类型文字定位图片
                final RelativeLayout layout = holder.animIV;
                String messageType = entity.getMsgType();
                // A missing track time becomes an empty prefix, so text rows show just the message
                // text.
                String trackTime = entity.getTrackTime() == null ? "" : entity.getTrackTime();
                String messageContent = entity.getText();
                String path = entity.getMediaPath();
                final String hisId = entity.getTimestamp();
                // Made visible on every bind because the "G" branch below hides it.
                holder.avatarIV.setVisibility(View.VISIBLE);
                try {
                    // Own messages use the logged-in user's avatar, or the launcher icon when it
                    // is empty. Others use the message's head image URL with a default. Any
                    // exception from this lookup is only printed, so the row still binds.
                    if (entity.getMsgFlow().equals("me")) {
                        String picUrl = BMPAppManager.getLoginInfo().getAvatar();
                        if (TextUtils.isEmpty(picUrl)) {
                            holder.avatarIV.setImageResource(R.drawable.ic_launcher);
                        } else {
                            AsynImageLoader.getAsynImageLoader().showImageAsyn(holder.avatarIV, picUrl, R.drawable.ic_default_mhead);
                        }

                    } else {
                        if (TextUtils.isEmpty(entity.getHeadImageUrl())) {
                            holder.avatarIV.setImageResource(R.drawable.ic_default_mhead);
                        } else {
                            AsynImageLoader.getAsynImageLoader()
                                    .showImageAsyn(holder.avatarIV, entity.getHeadImageUrl(), R.drawable.ic_72_defaultuser);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // imageProgress exists only in the right-hand layout, so it is touched only for
                // "me" rows.
                if (entity.getMsgFlow().equals("me")) {
                    holder.imageProgress.setVisibility(View.GONE);
                }
                // "T" and "V" both render as plain text prefixed with trackTime. The raw text,
                // without the prefix, is kept as the view's tag.
                if ("T".equals(messageType) || "V".equals(messageType)) {
                    holder.wordContentTV.setVisibility(View.VISIBLE);
                    holder.imageContentIV.setVisibility(View.GONE);
                    holder.recordTimeTV.setVisibility(View.GONE);
                    holder.animIV.setVisibility(View.GONE);
                    holder.groupTips.setVisibility(View.GONE);
                    holder.fv.base.setVisibility(View.GONE);
                    holder.wordContentTV.setText(trackTime + messageContent);
                    holder.wordContentTV.setTag(messageContent);
                    holder.chatR.setVisibility(View.VISIBLE);
                    holder.twRel.setVisibility(View.GONE);

                } else if ("G".equals(messageType)) {//图文
                    // Card rows hide the bubble, avatar and every media view and show only twRel,
                    // whose tap opens ContentAct with the article URL, title and short date.
                    holder.groupTips.setVisibility(View.GONE);
                    holder.chatR.setVisibility(View.GONE);
                    holder.rlConent.setVisibility(View.GONE);
                    holder.avatarIV.setVisibility(View.GONE);
                    holder.animIV.setVisibility(View.GONE);
                    holder.fv.base.setVisibility(View.GONE);
                    holder.wordContentTV.setVisibility(View.GONE);
                    holder.imageContentIV.setVisibility(View.GONE);
                    holder.recordTimeTV.setVisibility(View.GONE);
                    holder.twRel.setVisibility(View.VISIBLE);

                    holder.twTitile.setText(entity.getTitle());
                    final String mtime = DateUtil.getShortYearDate(entity.getTimestamp());
                    holder.twTime.setText(mtime);
                    String digest = entity.getDigest();
                    holder.twDigest.setText(digest);
                    // The cover comes from a local media path and is decoded at a small size by
                    // tosetImage, not loaded from the network.
                    tosetImage(holder.twCover, entity.getMediaPath(), R.drawable.img_default_pic);
                    holder.twRel.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Intent intent = new Intent(mContext, ContentAct.class);
                            intent.putExtra("url", entity.getOriginalUrl());
                            intent.putExtra("title", entity.getTitle());
                            intent.putExtra("time", mtime);
                            mContext.startActivity(intent);
                        }
                    });

                } else if (ChatConstant.SEND_IMAGE.equals(messageType) || ChatConstant.SEND_ORIGINAL_IMAGE.equals(messageType)) { // image
                    // Image rows decode the local file through setImage, which uses the memory
                    // cache, and show the forward background.
                    holder.twRel.setVisibility(View.GONE);
                    holder.wordContentTV.setVisibility(View.GONE);
                    holder.imageContentIV.setVisibility(View.VISIBLE);
                    holder.recordTimeTV.setVisibility(View.GONE);
                    holder.animIV.setVisibility(View.GONE);
                    holder.groupTips.setVisibility(View.GONE);
                    holder.fv.base.setVisibility(View.GONE);
                    Log.e("path----", path + "=====");
                    setImage(holder.imageContentIV, path, R.drawable.img_default_pic);
                    holder.forwardBG.setVisibility(View.VISIBLE);
                } else if ("A".equals(messageType)) { // voice
                    holder.twRel.setVisibility(View.GONE);
                    holder.wordContentTV.setVisibility(View.GONE);
                    holder.imageContentIV.setVisibility(View.GONE);
                    holder.recordTimeTV.setVisibility(View.VISIBLE);
                    holder.animIV.setVisibility(View.VISIBLE);
                    holder.groupTips.setVisibility(View.GONE);
                    holder.fv.base.setVisibility(View.GONE);
                    // A null size is read as "0", and zero or negative lengths show and size as 1
                    // second; so does text that is not a number, as when it is tapped.
                    try {
                        String mediasize = entity.getMediaSize() == null ? "0" : entity.getMediaSize();
                        int timeLen = Integer.parseInt(mediasize);
                        holder.recordTimeTV.setText(new StringBuilder("" + (timeLen <= 0 ? 1 : timeLen)).append("''").toString());
                        ViewGroup.LayoutParams lp = holder.animIV.getLayoutParams();
                        // The width is matchMediaSize of the clamped length. For example, on a
                        // 1080 px screen a 5-second clip gets 216 + 45 = 261 px.
                        lp.width = matchMediaSize(timeLen <= 0 ? 1 : timeLen, width);
                        holder.animIV.setLayoutParams(lp);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        holder.recordTimeTV.setText("1''");
                        ViewGroup.LayoutParams lp = holder.animIV.getLayoutParams();
                        lp.width = matchMediaSize(1, width);
                        holder.animIV.setLayoutParams(lp);
                    }
                    holder.chatR.setVisibility(View.VISIBLE);
                } else if ("F".equals(messageType)) { // file
                    // Only makes the file block visible; its name, size and status texts are not
                    // filled in here.
                    holder.twRel.setVisibility(View.GONE);
                    holder.wordContentTV.setVisibility(View.GONE);
                    holder.imageContentIV.setVisibility(View.GONE);
                    holder.recordTimeTV.setVisibility(View.GONE);
                    holder.animIV.setVisibility(View.GONE);
                    holder.groupTips.setVisibility(View.GONE);
                    holder.fv.base.setVisibility(View.VISIBLE);
                } else if ("PLACE".equals(messageType)) { // 地图
                    holder.twRel.setVisibility(View.GONE);
                    // The text set below is replaced by spanDrawable, which sets a single-space
                    // span holding the labelled map marker.
                    holder.wordContentTV.setVisibility(View.VISIBLE);
                    holder.imageContentIV.setVisibility(View.GONE);
                    holder.recordTimeTV.setVisibility(View.GONE);
                    holder.animIV.setVisibility(View.GONE);
                    holder.groupTips.setVisibility(View.GONE);
                    holder.wordContentTV.setText(trackTime + messageContent);
                    // The label is the third '@'-separated field of the media path: "a@b@Main St"
                    // gives "Main St".
                    String loc = path.split("@")[2];
                    try {
                        // If decoding fails with OutOfMemoryError, bitmap keeps its old value, and
                        // getNewBitMap fails on null. The result is shown in the word view.
                        bitmap =
                                BitmapFactory.decodeResource(mContext.getResources(),
                                                             R.drawable.map_located);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    }
                    // Draws the label onto a copy of the marker image; the copy replaces bitmap.
                    bitmap = getNewBitMap(loc, bitmap);
                    spanDrawable(bitmap, holder.wordContentTV);
                    holder.chatR.setVisibility(View.VISIBLE);
                }
                if (entity.getMsgFlow().equals("me")) { // sendmsg...
                    // Send status "0" shows the error icon, "#" shows the spinner, and "1", empty
                    // or any other value shows neither.
                    if (holder.status != null) {
                        holder.status.setVisibility(View.VISIBLE);
                        String status_tip = entity.getStatus();
                        if (!TextUtils.isEmpty(status_tip)) {
                            if (status_tip.equals("0")) {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.imErr.setVisibility(View.VISIBLE);
                            } else if (status_tip.equals("1")) {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.imErr.setVisibility(View.GONE);
                            } else if (status_tip.equals("#")) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.imErr.setVisibility(View.GONE);
                            } else {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.imErr.setVisibility(View.GONE);
                            }
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imErr.setVisibility(View.GONE);
                        }
                    }
                }

                // A new listener is attached on every bind, so a recycled row always acts on the
                // message it currently shows. The long press is attached only to the word view.
                holder.rlConent.setOnClickListener(new MsgListenner(entity, position, holder.voicePlay));
                holder.wordContentTV.setOnLongClickListener(new MsgLongClickListener(entity, position, holder.voicePlay));

                // The status area opens a resend prompt only when the status is "0". Confirming
                // sets the status to "#" and refreshes, so the spinner shows before
                // IMChatPresenter.sendMsg is called with true. Cancel does nothing.
                if (entity.getMsgFlow().equals("me") && holder.status != null) {
                    holder.status.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if ("0".equals(entity.getStatus())) {
                                SimpleAlertDailog dailog = new SimpleAlertDailog(mContext, R.style.DialogNoTitleStyle);
                                dailog.setOnConfirmClickListener(new SimpleAlertDailog.OnConfirmClickListener() {
                                    @Override public void onClick(View v, Dialog dialog) {
                                        entity.setStatus("#");
                                        notifyDataSetChanged();
                                        IMChatPresenter presenter = new IMChatPresenter(mContext);
                                        presenter.sendMsg(entity, true);
                                    }
                                });
                                dailog.setOnCancelClickListener(new SimpleAlertDailog.OnCancelClickListener() {
                                    @Override public void onClick(View v, Dialog dialog) {

                                    }
                                });
                                // The dialog title is the sender name, or the nickname when the
                                // name is empty.
                                dailog.setTitle(TextUtils.isEmpty(entity.getName())?entity.getNickName():entity.getName());
                                dailog.setText("是否重新发送？");
                                dailog.show();
                            }
                        }
                    });
                }

                // Tapping an incoming avatar opens member info unless memberType is 1, then
                // finishes the chat screen. A sender not found in the member table opens nothing.
                if (!entity.getMsgFlow().equals("me")) {
                    holder.avatarIV.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            MemberInfoDao dao = MemberInfoDao.getInstance(mContext);
                            // The member is looked up by login id and member id. A type-1 member
                            // or a null result ends the tap without opening anything.
                            MemberInfo memInfo = dao.getMemberByCustId(entity.getLoginId(), entity.getMemberId());
                            if (memInfo != null && memInfo.getMemberType() != 1) {
                                MsgTopicDao dao1 = MsgTopicDao.getInstance(mContext);
                                MsgTopic topic = dao1.getMsgTopicById(entity.getLoginId(), entity.getMemberId());
                                Intent i = new Intent(mContext, MemberInfoAct.class);
                                i.putExtra("memberId", entity.getMemberId());
                                // The head image passed on comes from the stored topic for the
                                // same ids, not from the message.
                                i.putExtra("headImgUrl", topic.getHeadImageUrl());
                                mContext.startActivity(i);
                                mContext.finish();
                            }
                        }
                    });
                }
            }
            return convertView;
        }

    }

    /**
     * Click handler bound to one row. It holds that row's message, position and play icon, and
     * keeps the shared playback fields of the adapter in step.
     */
    public class MsgListenner implements View.OnClickListener {

        private NewMsg entity;
        private int position;

        private ImageView voicePlay;

        public MsgListenner(NewMsg entity, int position, ImageView voicePlay) {
            this.entity = entity;
            this.position = position;
            this.voicePlay = voicePlay;
        }

        @Override
        @SuppressLint("HandlerLeak")
        public void onClick(View v) {
            String messageType = entity.getMsgType();
            // Image rows open ViewPagerActivity with the message id, the chat member id and the
            // timestamp as hisId. An empty or null media path shows a toast instead.
            if (ChatConstant.SEND_IMAGE.equals(messageType) || ChatConstant.SEND_ORIGINAL_IMAGE.equals(messageType)) {
                if (null != entity.getMediaPath() && !"".equals(entity.getMediaPath())) {
                    Intent intent = new Intent(mContext, ViewPagerActivity.class);
                    intent.putExtra("msgId", entity.getMsgId());
                    intent.putExtra("memberId", mContext.topic.getMemberId());
                    intent.putExtra("hisId", entity.getTimestamp());
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "图片已经损坏，无法查看！", Toast.LENGTH_SHORT).show();
                }

            } else if ("A".equals(messageType)) {
                // A second tap on the row that is playing stops the player, resets
                // selectedposition to 0 and puts back the idle icon for the message's side.
                if (selectedposition == position && playState) {
                    stopPlayClick();
                    selectedposition = 0;
                    if (entity.getMsgFlow().equals("me")) {
                        voicePlay.setBackgroundResource(R.drawable.ic_playvoice_me);
                    } else {
                        voicePlay.setBackgroundResource(R.drawable.ic_playvoice_other);
                    }
                } else {
                    voicePath = entity.getMediaPath();
                    // Worked example: a size of "5" gives duration 5, so the timer posts ticks 1
                    // to 10 at 500 ms each, about five seconds of animation.
                    final String mediasize = entity.getMediaSize() == null ? "0" : entity.getMediaSize();

                    // A size that is not numeric plays as 1 second, like a null size.
                    int timeLen;
                    try {
                        timeLen = Integer.parseInt(mediasize);
                    } catch (NumberFormatException e) {
                        timeLen = 0;
                    }
                    final int duration = timeLen <= 0 ? 1 : timeLen;

                    @SuppressLint("HandlerLeak")
                    final android.os.Handler threadHandler = new android.os.Handler() {
                        @Override public void handleMessage(android.os.Message msg) {
                            super.handleMessage(msg);
                            isPlay = true;
                            if (entity.getMsgFlow().equals("me")) {
                                int j = msg.what % 3;
                                voicePlay.setBackgroundResource(anim_right[j]);
                            } else {
                                int j = msg.what % 3;
                                voicePlay.setBackgroundResource(anim_left[j]);
                            }
                            if (msg.what == duration * 2) {
                                isPlay = false;
                                if (entity.getMsgFlow().equals("me")) {
                                    voicePlay.setBackgroundResource(R.drawable.ic_playvoice_me);
                                } else {
                                    voicePlay.setBackgroundResource(R.drawable.ic_playvoice_other);
                                }

                            }
                            if (msg.what == 500) {
                                isPlay = false;
                                if (entity.getMsgFlow().equals("me")) {
                                    voicePlay.setBackgroundResource(R.drawable.ic_playvoice_me);
                                } else {
                                    voicePlay.setBackgroundResource(R.drawable.ic_playvoice_other);
                                }
                            } else if (msg.what == 501) {
                                if (entity.getMsgFlow().equals("me")) {
                                    voicePlay.setBackgroundResource(R.drawable.ic_playvoice_me);
                                } else {
                                    voicePlay.setBackgroundResource(R.drawable.ic_playvoice_other);
                                }

                            }
                        }
                    };

                    // Another clip's animation is still running. The player is stopped, its timer
                    // is interrupted and the pool replaced, code 500 resets the previous row's
                    // icon, and this row's icon starts idle.
                    if (isPlay) {
                        stopPlay();
                        pool.shutdownNow();
                        pool = Executors.newFixedThreadPool(1);
                        stopHandler.sendEmptyMessage(500);
                        if (entity.getMsgFlow().equals("me")) {
                            voicePlay.setBackgroundResource(R.drawable.ic_playvoice_me);
                        } else {
                            voicePlay.setBackgroundResource(R.drawable.ic_playvoice_other);
                        }

                    }
                    // The pool is skipped when stopPlayClick has shut it down without replacing
                    // it, and then this tap plays with no animation.
                    if (!pool.isShutdown()) {
                        pool.execute(new Runnable() {
                            @Override public void run() {
                                try {
                                    // Posts ticks 1 to duration * 2, one every 500 ms. The
                                    // interrupt from shutdownNow ends the loop early.
                                    for (int i = 0; i < duration * 2; i++) {
                                        Thread.sleep(500);
                                        threadHandler.sendEmptyMessage(i + 1);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // 播放语音
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            playMusic(voicePath);
                        }

                    }).start();
                    // Recorded so the next tap can tell a toggle on this row from a new clip, and
                    // so the stop methods can reach this row's handler.
                    selectedposition = position;
                    stopHandler = threadHandler;
                }
            } else if ("PLACE".equals(messageType)) {
            } else if ("F".equals(messageType)) {
            } else if ("T".equals(messageType)) {

            }
        }

    }

    private void loadVoiceFile(final String servicePath, final TextView view) {
        view.setTag(servicePath);
        new Thread(new Runnable() {

            @Override public void run() {
                String fileName = String.valueOf(System.currentTimeMillis());
                fileName += ".amr";
                URL url = null;
                OutputStream out = null;
                InputStream inp = null;
                try {
                    url = new URL("http://api.example/api/" + servicePath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    String localPath = FilePathUtils.getDefaultRecordPath();
                    localPath += ("/" + fileName);
                    File voiceFile = new File(localPath);
                    if (voiceFile.exists()) {
                        return;
                    }
                    voiceFile.createNewFile();
                    inp = conn.getInputStream();
                    out = new FileOutputStream(voiceFile);
                    int buff = 4 * 1024;
                    byte[] buffer = new byte[buff];
                    int len = 0;
                    while ((len = inp.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    upDateDB(localPath, servicePath);
                    timeTextView = (TextView) view.findViewWithTag(servicePath);
                    Message msg = new Message();
                    msg.what = UPDATE_UI;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inp != null) {
                        try {
                            inp.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }).start();

    }

    /**
     * Writes the downloaded file path into locationPath for every chat_private_letter row with
     * this servicePath.
     */
    private void upDateDB(String localPath, String servicePaht) {
        KndNodDatabase db = KndNodDatabase.getInstance(mContext);
        ContentValues cv = new ContentValues();
        cv.put("locationPath", localPath);
        db.getSQLiteDatabase().update("chat_private_letter", cv, "servicePath=?", new String[] { servicePaht });
    }

    /**
     * Returns locationPath of the last matching row, or null when no row matches. The cursor is
     * closed once read.
     */
    public String getVoicePath(String servicePath) {
        String path = null;
        KndNodDatabase db = KndNodDatabase.getInstance(mContext);
        Cursor c = db.getSQLiteDatabase()
                .query("chat_private_letter", new String[] { "locationPath" }, "servicePath=?",
                       new String[] { servicePath }, null, null, null);
        if (null != c && c.getCount() >= 0) {
            while (c.moveToNext()) {
                path = c.getString(c.getColumnIndex("locationPath"));
            }
            c.close();
        }
        return path;
    }

    /**
     * Wraps the bitmap in a drawable bounded to its own pixel size and spans it over a single
     * space, so the text view shows only the picture.
     */
    @SuppressWarnings("deprecation") private void spanDrawable(Bitmap bitmap, TextView view) {
        Drawable b = null;
        try {
            b = new BitmapDrawable(bitmap);
            b.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageSpan span = new ImageSpan(b);
        SpannableString spanS = new SpannableString(" ");
        spanS.setSpan(span, spanS.length() - 1, spanS.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(spanS);
    }

    /**
     * Copies bmp into a new ARGB_4444 bitmap of the same size, then draws the text in white at
     * size 18, centred and wrapped to that width. For a 90 px tall marker the text starts at 90 -
     * 30 = 60 px.
     */
    public Bitmap getNewBitMap(String laction, Bitmap bmp) {
        Bitmap newb =
                Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_4444);

        Canvas cv = new Canvas(newb);
        // 画背景图
        cv.drawBitmap(bmp, 0, 0, null);

        // 画文字
        TextPaint textPaint = new TextPaint();

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(18);
        textPaint.setColor(Color.WHITE);

        StaticLayout sl = new StaticLayout(laction, textPaint, newb.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        // Shifts drawing down to the lower third so the label sits below the marker's head.
        cv.translate(0, (bmp.getHeight() - bmp.getHeight() / 3));
        sl.draw(cv);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return newb;

    }

    /**
     * Acts only while the player is playing. It stops and releases the player, posts codes 6 and
     * 501 to the last row's handler, and shuts the timer pool without replacing it. With a
     * non-null player, playState always ends false.
     */
    public void stopPlayClick() {
        try {

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    if (stopHandler != null) {
                        int STOP_ANIM = 6;
                        stopHandler.sendEmptyMessage(STOP_ANIM);
                        stopHandler.sendEmptyMessage(501);
                        pool.shutdownNow();
                    }
                    playState = false;
                } else {
                    playState = false;
                }
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like stopPlayClick, but a running pool is replaced with a fresh single-thread pool and only
     * code 6 is posted. Any IllegalStateException from the player is printed, not thrown.
     */
    public void stopPlay() {
        try {

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    if (!pool.isShutdown()) {
                        pool.shutdownNow();
                        pool = Executors.newFixedThreadPool(1);
                        if (stopHandler != null) {
                            int STOP_ANIM = 6;
                            stopHandler.sendEmptyMessage(STOP_ANIM);
                        }
                    } else {
                        if (stopHandler != null) {
                            int STOP_ANIM = 6;
                            stopHandler.sendEmptyMessage(STOP_ANIM);
                        }
                    }

                    playState = false;
                } else {
                    playState = false;
                }
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // 播放
    private void playMusic(String paths) {
        if (TextUtils.isEmpty(paths)) {
            return;
        }
        if (!playState) {
            if (mediaPlayer != null) {// 释放上一个播放器
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            try {
                mediaPlayer.setDataSource(paths);
                mediaPlayer.prepare();
                mediaPlayer.start();
                playState = true;
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (playState) {
                            playState = false;
                        }
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    playState = false;
                } else {
                    playState = false;
                }
            }
        }
    }

    /**
     * A cached bitmap for the path is reused. Otherwise a bounds-only decode feeds
     * ImageUtil.computeSampleSize with a budget of a quarter of the screen, and that sample size
     * is doubled. On a 1080x1920 screen the budget is 540 * 960 = 518400 pixels. A failed decode
     * shows the default image and is not cached.
     */
    private void setImage(ImageView iv, String url, int defaultBitmap) {
        Log.e("pp", ">>>>>>>>>>>>>>>>>" + url);
        if (iv == null) {
            return;
        }
        if (url == null || "".equals(url)) {//本地图片为空，显示默认图片
            setDefaultBitmap(iv, defaultBitmap);
        } else {//从SD卡中获取图片
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null && !bitmap.isRecycled()) {
                iv.setImageBitmap(bitmap);
            } else {
                // inJustDecodeBounds fills only the size fields in opts, so the first decode
                // yields no bitmap and costs no pixel memory.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeFile(url, opts);
                int p = ImageUtil.computeSampleSize(opts, -1, (width / 2) * (height / 2));
                opts.inSampleSize = p * 2;
                opts.inJustDecodeBounds = false;
                bmp = null;
                try {
                    bmp = BitmapFactory.decodeFile(url, opts);
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
                if (bmp != null) {
                    iv.setImageBitmap(bmp);
                } else {
                    setDefaultBitmap(iv, defaultBitmap);
                }
                if (memoryCache != null && bmp != null) {
                    memoryCache.put(url, bmp);
                }
            }
        }
    }

    /**
     * Same flow as setImage, with a budget of (width/9)*(height/16) pixels; 1080x1920 gives 120 *
     * 120 = 14400. The sample size is scaled by 16/9 in integer arithmetic: p = 1 stays 1, p = 2
     * gives 3, p = 4 gives 7.
     */
    private void tosetImage(ImageView iv, String url, int defaultBitmap) {
        Log.e("pp", ">>>>>>>>>>>>>>>>>" + url);
        if (iv == null) {
            return;
        }
        if (url == null || "".equals(url)) {//本地图片为空，显示默认图片
            setDefaultBitmap(iv, defaultBitmap);
        } else {//从SD卡中获取图片
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null && !bitmap.isRecycled()) {
                iv.setImageBitmap(bitmap);
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeFile(url, opts);
                int p = ImageUtil.computeSampleSize(opts, -1, (width / 9) * (height / 16));
                opts.inSampleSize = p * 16 / 9;
                opts.inJustDecodeBounds = false;
                bmp = null;
                try {
                    bmp = BitmapFactory.decodeFile(url, opts);
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
                if (bmp != null) {
                    iv.setImageBitmap(bmp);
                } else {
                    setDefaultBitmap(iv, defaultBitmap);
                }
                if (memoryCache != null && bmp != null) {
                    memoryCache.put(url, bmp);
                }
            }
        }
    }

    /**
     * Decodes a drawable resource at twice the sample size that a 128*128 pixel budget needs. The
     * result is not cached. If decoding runs out of memory, the view gets a null bitmap.
     */
    private void setDefaultBitmap(ImageView iv, int resourceId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), resourceId, opts);
        int p = ImageUtil.computeSampleSize(opts, -1, 128 * 128);
        opts.inSampleSize = p * 2;
        opts.inJustDecodeBounds = false;
        Bitmap bmp = null;
        InputStream is = null;
        try {
            is = mContext.getResources().openRawResource(resourceId);
            bmp = BitmapFactory.decodeStream(is, null, opts);
        } catch (OutOfMemoryError e) {
            System.gc();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        iv.setImageBitmap(bmp);
        bmp = null;
    }

    class loadFromSDTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView iv;
        private String path;

        public loadFromSDTask(String path, ImageView iv) {
            this.iv = iv;
            this.path = path;
        }

        @Override protected Bitmap doInBackground(Void... params) {
            Bitmap bmp = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int p = ImageUtil.computeSampleSize(opts, -1, (width / 2) * (height / 2));
            opts.inSampleSize = p * 2;
            opts.inJustDecodeBounds = false;
            bmp = null;
            try {
                bmp = BitmapFactory.decodeFile(path, opts);
            } catch (OutOfMemoryError e) {
                System.gc();
            }
            return bmp;
        }

        @Override protected void onPostExecute(Bitmap result) {
            if (path.equals(iv.getTag())) {
                synchronized (MESSAGE_LOCK) {
                    iv.setImageBitmap(result);
                }
            }
            if (memoryCache != null) {
                memoryCache.put(path, result);
            }
        }
    }

    /**
     * 清理缓存和列表，停止线程池，释放播放器
     */
    public void clear() {
        mContext = null;
        inflater = null;
        if (memoryCache != null) {
            memoryCache.clear();
        }
        memoryCache = null;
        pool.shutdownNow();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mIMMessage.clear();
        mIMMessage = null;
    }

    /**
     * Long-press handler for the word view. It offers a single "复制" item that copies the message
     * text to the clipboard as plain text.
     */
    class MsgLongClickListener implements View.OnLongClickListener {

        private NewMsg entity;
        private int position;

        ImageView voicePlay;

        public MsgLongClickListener(NewMsg entity, int position, ImageView voicePlay) {
            this.entity = entity;
            this.position = position;
            this.voicePlay = voicePlay;
        }

        @Override
        public boolean onLongClick(View v) {
            AlertDialog dialog =
                    new AlertDialog.Builder(mContext).setItems(new String[] { "复制" }, new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {

                                try {
                                    ClipboardManager cm;
                                    cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    String msgStr = entity.getText();
                                    // A null label is passed to ClipData.newPlainText. Any
                                    // exception while copying is printed, and then no toast shows.
                                    cm.setPrimaryClip(ClipData.newPlainText(null, msgStr));
                                    Toast.makeText(mContext, "已复制", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }).create();
            dialog.show();
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    /**
     * Bubble width grows with clip length in three bands over a base of a fifth of the screen
     * width. With width 1080 the base is 216: 9 s gives 216 + 81 = 297, 10 s gives 216 + 80 + 10 =
     * 306, and anything over 60 s is capped at 356. A length below 1 returns 0, but getView passes
     * at least 1.
     */
    private int matchMediaSize(int timeLen, int width) {
        int mediaMysize = 0;
        int baseSize = width / 5;
        if (timeLen >= 1 && timeLen < 10) {
            mediaMysize = baseSize + timeLen * 9;
        } else if (timeLen >= 10 && timeLen <= 60) {
            mediaMysize = baseSize + 80 + timeLen;
        } else if (timeLen > 60) {
            mediaMysize = baseSize + 140;
        }
        return mediaMysize;
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation") int width = display.getWidth();
        return width;
    }
}
