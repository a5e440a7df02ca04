/*
 * Shows a one-to-one chat with the member held in the inherited topic: it loads stored messages
 * page by page, sends new ones and merges incoming updates into one shared list. message_pool is
 * the single list behind the adapter; every change to it is followed by adapter.refreshList and a
 * copy into DataCache under the member id. onCreate marks chat as open for this member in
 * BmpCSDataManger, and onDestroy clears that state and unregisters the receiver. Messages arrive
 * through a permission-guarded broadcast receiver, are replaced in place or appended, and then
 * refreshed on the UI thread.
 */
package cn.lantavik.bmp.ui.chatting.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.NewMsg;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.dao2.NewMsgDao;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.ui.chatting.adater.MessageListAdapter;
import cn.lantavik.bmp.ui.chatting.common.BmpCSDataManger;
import cn.lantavik.bmp.ui.chatting.common.ChatConstant;
import cn.lantavik.bmp.ui.chatting.common.DataCache;
import cn.lantavik.bmp.ui.chatting.common.DateUtil;
import cn.lantavik.bmp.ui.chatting.common.LruList;
import cn.lantavik.bmp.ui.chatting.presenter.IMChatPresenter;
import cn.lantavik.bmp.ui.member.view.MemberInfoAct;
import cn.lantavik.bmp.utils.ToastUtil;
import cn.lantavik.bmp.utils.Tools;
import cn.lantavik.bmp.widget.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 功能:IM聊天界面
 */
@NavigationConfig(isShow = true,showRightIcon = R.drawable.top_person_btn,titleValue = "聊天")
public class IMChatActivity extends BaseChatActivity {
    /**
     * Read from BMPAppManager in init() and used as the owner key for message queries and outgoing
     * messages.
     */
    private String loginId;
    /**
     * 消息池：用来存放所有聊天数据
     */
    private List<NewMsg> message_pool = null;
    /** 加载任务 */
    private AsyncTask<Void, Void, List<NewMsg>> mLoadTask = null;
    /**
     * 缓存数据
     */
    private DataCache mDataCache = DataCache.getCache();
    /** 适配器 */
    private MessageListAdapter adapter;
    /** 页数 */
    private int page = 0;
    private IMChatPresenter mChatPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChatPresenter = new IMChatPresenter(getApplicationContext());
        // Flags chat as open for this member id; onDestroy sets the flag back to false and the id
        // to an empty string.
        BmpCSDataManger.getInstance().setChatStatus(true);
        BmpCSDataManger.getInstance().setChatTopicId(topic.getMemberId());
        // Must run before loadData(), because init() sets loginId, which the message query needs.
        this.init();
        initActionBar();
        loadData();
        // Registered last so that message_pool and adapter already exist when the first broadcast
        // arrives.
        initReceiver();
    }
    private void loadData(){
        // Loads page 1 on first call; the list is also cached, but only when it has entries.
        message_pool = loadData(++page, true);
        if (message_pool != null && message_pool.size() != 0) {
            mDataCache.putParma(topic.getMemberId(),message_pool);
        }
        adapter = new MessageListAdapter(IMChatActivity.this,
                message_pool,listView);
        listView.setAdapter(adapter);
        if (message_pool != null && message_pool.size()>0) {
            // Scrolls to the last entry so the list opens at its end.
            listView.setSelection(message_pool.size() - 1);
        }
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.lantavik.bmp.ACTION_MSG_UPDATE");
        intentFilter.addAction("cn.lantavik.bmp.ACTION_SEND_MSG_UPDATE");
        // 抢单提醒
        intentFilter
                .addAction("cn.lantavik.bmp.ACTION_ROBBED_NOTIFICATION");
        intentFilter
                .addAction("cn.lantavik.bmp.ACTION_ROBBED2_NOTIFICATION");
        intentFilter.addAction("cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
        // Carries a list of picked image paths, which the receiver sends one by one as image
        // messages.
        intentFilter.addAction("broadcast_path");
        intentFilter
                .addAction("KEY_MSG_TW");

        // 回执消息
        intentFilter
                .addAction("receipt_received");
        // XMPP登录状态
        intentFilter.addAction("com.xmpp.login.state");

        //初始化广播，只收本应用发出的（图片路径等）
        registerReceiver(msgReceiver, intentFilter, "cn.lantavik.bmp.permission.BROADCAST", null);
    }
    private void initActionBar() {
        getTopNavigation().setTitle(topic.getTopicName());
        updateRightIcon();
    }

    @Override
    public void right() {
        // Opens the member's info screen with the member id and head image URL, then closes this
        // chat.
        final Intent intent = new Intent(getApplicationContext(),
                MemberInfoAct.class);
        intent.putExtra("memberId",topic.getMemberId());
        intent.putExtra("headImgUrl",topic.getHeadImageUrl());
        startActivity(intent);
        finish();
    }


    /**
     * Queries NewMsgDao for the given page of this login's messages with the member; if the query
     * throws, the empty LruList built first is returned instead.
     */
    private List<NewMsg> loadData(int page, boolean isDropdown) {
        List<NewMsg> messages = new LruList<NewMsg>(0);
        try {
            messages = NewMsgDao.getInstance(BApplication.mContext)
                    .findShowMessages(page, loginId, topic.getMemberId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 初始化数据
     **/
    private void init() {
        loginId = BMPAppManager.getLoginId();
        // 设置下拉刷新
        listView.setPullRefreshEnable(true);
        // 设置上拉刷新
        listView.setPullLoadEnable(true);
        // 设置监听器
        listView.setXListViewListener(new XListView.IXListViewListener() {

            // 下拉更新
            public void onRefresh() {
                // Pull-down refresh runs the next-page query off the UI thread and swaps the
                // result into message_pool in onPostExecute.
                new AsyncTask<Void, Void, List<NewMsg>>() {

                    @Override
                    protected List<NewMsg> doInBackground(Void... params) {
                        List<NewMsg> messages = loadData(++page, true);
                        try {
                            // Holds the result for 300 ms before returning it; an interrupt simply
                            // ends the wait early.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }
                        return messages;
                    }

                    protected void onPostExecute(List<NewMsg> result) {
                        super.onPostExecute(result);
                        // 设置ListView完成刷新
                        listView.stopRefresh();
                        // Size taken before the swap so the scroll position can be kept after the
                        // list grows.
                        int tSize = message_pool.size();
                        message_pool = result;
                        if (message_pool != null
                                && message_pool.size() != 0) {
                            mDataCache.putParma(topic.getMemberId(),message_pool);
                        }
                        adapter.refreshList(message_pool);
                        // Only when the list grew: with 20 entries before and 35 after, the list
                        // is set to index 15 at the top of the view.
                        if (tSize < message_pool.size()) {
                            listView.setSelectionFromTop(
                                    message_pool.size() - tSize, 0);
                        }
                    };
                }.execute();
            }

            // 上拉刷新
            public void onLoadMore() {
            }
        });
    }
    @Override
    public synchronized void sendMessage(String sendType, String sendContent, String mediaPath){
        String time = DateUtil.date2Str(Calendar.getInstance(),
                "yyyy-MM-dd HH:mm:ss");
        NewMsg newMessage = new NewMsg();
        newMessage.setTopicId(topic.getMemberId());
        newMessage.setMsgType(sendType);
        newMessage.setMemberId(topic.getMemberId());
        newMessage.setHeadImageUrl(topic.getHeadImageUrl());
        newMessage.setLoginId(loginId);
        newMessage.setMsgFlow("me");
        String endstr = "";
        // Drops everything from the first '#' on: "/a/b.jpg#x" gives endstr "#x" and path
        // "/a/b.jpg"; replace removes every occurrence of that suffix.
        if (mediaPath.contains("#")) {

            endstr = mediaPath.substring(mediaPath.indexOf("#"));
            mediaPath = mediaPath.replace(endstr, "");

        }
        newMessage.setMediaPath(mediaPath);
        newMessage.setName(topic.getTopicName());
        newMessage.setSender(BMPAppManager.getSalerId());
        // Images and voice get a placeholder text plus the file size in bytes (File.length() gives
        // 0 for a missing file); files get only a placeholder, and other types keep the typed
        // content.
        if (ChatConstant.SEND_IMAGE.equals(sendType)
                || ChatConstant.SEND_ORIGINAL_IMAGE.equals(sendType)) {
            newMessage.setText("[图片]");
            File file = new File(mediaPath);
            newMessage.setMediaSize(file.length() + "");
        } else if (ChatConstant.SEND_AVI.equals(sendType)) {
            newMessage.setText("[语音]");
            File file = new File(mediaPath);
            newMessage.setMediaSize(file.length() + "");
        } else if (ChatConstant.SEND_FILE.equals(sendType)) {
            newMessage.setText("[文件]");
        } else {
            newMessage.setText(sendContent);
        }
        newMessage.setStatus("#");
        newMessage.setIsRead("1");
        newMessage.setTimestamp(time);
        // The message id is the current time in milliseconds.
        newMessage.setMsgId(System.currentTimeMillis() + "");
        // This local loginId comes from the topic and shadows the field.
        String loginId = topic.getLoginId();
        String memberId = topic.getMemberId();
        int followState = MemberInfoDao
                .getInstance(BApplication.mContext)
                .getMemberFollowState(memberId, loginId);

        String errorStr = "";
        // A follow state of 1 blocks sending: a toast is shown, and the message is neither added
        // to the list nor passed to the presenter.
        if (followState == 1) {
            errorStr = "已被跟进";
        }
        if (!"".equals(errorStr)) {
            Toast.makeText(IMChatActivity.this,
                    errorStr, Toast.LENGTH_SHORT).show();
        } else {

            // Appended before the UI refresh, so the adapter already shows the new message while
            // the presenter sends it.
            message_pool.add(newMessage);
            runOnUiThread(new Runnable() {
                public void run() {
                    adapter.refreshList(message_pool);
                    mDataCache.putParma(topic.getMemberId(),message_pool);
                    // The input field is cleared only for plain text sends.
                    if (ChatConstant.SEND_CONTENT.equals(sendType))
                        setInputClear();
                    // Scrolls to the bottom 300 ms later through mHandler.
                    mHandler.sendMessageDelayed(Message
                            .obtain(), 300);
                }
            });
           mChatPresenter.sendMsg(newMessage,false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BmpCSDataManger.getInstance().setChatStatus(false);
        BmpCSDataManger.getInstance().setChatTopicId("");
        // Pairs with registerReceiver in initReceiver().
        unregisterReceiver(msgReceiver);

        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
        if (adapter != null) {
            try {
                // Stops playback and clears the adapter; an exception here is printed so the rest
                // of teardown still runs.
                adapter.stopPlay();
                adapter.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any message it receives scrolls the list to its bottom; sendMessage posts one with a delay.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (listView != null) {
                listView.toBottom();
            }
        };
    };

    @SuppressLint("HandlerLeak")
    private Handler handlerRefresh = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Can be called from any thread; the redraw then runs on the thread that created
     * handlerRefresh.
     */
    public void refreshList() {
        handlerRefresh.sendEmptyMessage(0);
    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("broadcast_path")) {
                @SuppressWarnings("unused")
                boolean checkedState = intent.getBooleanExtra("checkedState", false);
                ArrayList<String> pathList = (ArrayList<String>) intent
                        .getSerializableExtra("path");
                // Each non-null, non-empty path becomes a separate image message.
                for (String p : pathList) {
                    if (p != null && !"".equals(p)) {
                        // 发送图片消息
                        sendMessage(ChatConstant.SEND_IMAGE, "[图片]",p);
                    }
                }
            } else if ("cn.lantavik.bmp.ACTION_MSG_UPDATE"
                    .equals(action)
                    || "cn.lantavik.bmp.ACTION_SEND_MSG_UPDATE"
                    .equals(action)) {
                final NewMsg ms = (NewMsg) intent
                        .getParcelableExtra("KEY_NOEVENT_MSG");
                // Only messages for this chat's member are merged; others are ignored.
                if (ms != null && ms.getMemberId().equals(topic.getMemberId())) {
                    /**
                     * 消息加入到缓存队列
                     */
                    if (message_pool.contains(ms)) {
                        int index = message_pool.indexOf(ms);
                        message_pool.remove(index);
                        message_pool.add(index, ms);
                    } else {
                        message_pool.add(ms);
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.refreshList(message_pool);
                            mDataCache.putParma(topic.getMemberId(),message_pool);
                            if(ms != null) {
                                // Send-status updates do not scroll, so a sent message changing
                                // state does not make the list jump.
                                if (!"cn.lantavik.bmp.ACTION_SEND_MSG_UPDATE".equals(action)) {
                                    listView.toBottom();
                                }
                            }
                        }
                    });
                }
            } else if ("KEY_MSG_TW"
                    .equals(action)) {
                final NewMsg ms = (NewMsg) intent
                        .getParcelableExtra("KEY_MSG_TW_CON");
                // Merged the same way as the message-update branch.
                if (ms != null && ms.getMemberId().equals(topic.getMemberId())) {
                    /**
                     * 消息加入到缓存队列
                     */
                    if (message_pool.contains(ms)) {
                        int index = message_pool.indexOf(ms);
                        message_pool.remove(index);
                        message_pool.add(index, ms);
                    } else {
                        message_pool.add(ms);
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.refreshList(message_pool);
                            mDataCache.putParma(topic.getMemberId(),message_pool);
                            if(ms != null) {
                                // In this branch the action is always "KEY_MSG_TW", so the list
                                // always scrolls to the bottom.
                                if (!"cn.lantavik.bmp.ACTION_SEND_MSG_UPDATE".equals(action)) {
                                    listView.toBottom();
                                }
                            }
                        }
                    });
                }
            }
            else if ("cn.lantavik.bmp.ACTION_ROBBED_NOTIFICATION".equals(action)) {
                // Tells the user this customer is now talking with another clerk.
                ToastUtil.getInstance().showCenterMessage(IMChatActivity.this.getApplicationContext(), topic.getTopicName() + "已与其他店员对话，无法与其聊天");

            } else if ("cn.lantavik.bmp.ACTION_ROBBED2_NOTIFICATION".equals(action)) {
                ToastUtil.getInstance().showCenterMessage(IMChatActivity.this.getApplicationContext(), topic.getTopicName() + "该客户已过期，无法与其聊天");

            } else if ("cn.lantavik.bmp.ACTION_MEMBER_UPDATE"
                    .equals(action)) {
                // Member data changed, so the header icons and call number are rebuilt.
                updateRightIcon();
            }


        }
    };
    private View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hindInput();
            // The call dialog is shown only while the activity is still running and has window
            // focus, so it is not opened on a window that is closing.
            if (!isFinishing()) {
                if (hasWindowFocus()) {
                    callDialog.show();
                }
            }
        }
    };

    private void updateRightIcon() {
        MemberInfo member = MemberInfoDao.getInstance(BApplication.mContext).getMemberByCustId(loginId, topic.getMemberId());
        // Member type 0 shows the right icon; a non-empty phone also sets the dialog's number and
        // shows the call icon. With no phone the call icon's visibility is left unchanged, and any
        // other member, or none, hides both icons.
        if(member != null && member.getMemberType() == 0) {
            getTopNavigation().setRightIconVisibility(View.VISIBLE);
            if(!Tools.isEmpty(member.getPhone())) {
                callDialog.setPhone(member.getPhone());
                getTopNavigation().setRightIcon2Visibility(View.VISIBLE);
                getTopNavigation().setOnRightIcon2ClickListener(callClickListener);
            }
        } else {
            getTopNavigation().setRightIconVisibility(View.GONE);
            getTopNavigation().setRightIcon2Visibility(View.GONE);
        }
    }


}
