/*
 * Shows one member's activity detail screen. It reads the member id from the launching intent,
 * loads that member's profile, topics, message and activity counts and activity list through the
 * presenter and the DAOs, and fills the header views and the list. initView must run before
 * initData, because initData writes into the views and the adapter that initView creates. A
 * broadcast receiver re-runs initData on member or event update actions. List rows and the two
 * buttons open the chat screen, a product page or the phone dialer, and shared chat-manager flags
 * are set while data is loaded and reset in onDestroy.
 */
package cn.lantavik.bmp.ui.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.DynamicTopic;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.bean2.NewDynamic;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.dao2.NewDynamicDao;
import cn.lantavik.bmp.dao2.NewMsgDao;
import cn.lantavik.bmp.download.AsynImageLoader;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.ui.chatting.common.BmpCSDataManger;
import cn.lantavik.bmp.ui.chatting.view.IMChatActivity;
import cn.lantavik.bmp.ui.dynamic.adapter.DynamicInfoAdapter;
import cn.lantavik.bmp.ui.dynamic.presenter.DynamicInfoPresenter;
import cn.lantavik.bmp.utils.Tools;
import cn.lantavik.bmp.widget.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 会员动态详情
 */
@NavigationConfig(isShow = true, titleValue = "动态详情")
public class DynamicInfoAct extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    /**
     * Built in onCreate with the application context; every data lookup on this screen goes
     * through it.
     */
    DynamicInfoPresenter mInfoPresenter;

    /**
     * Application context rather than the activity; it is used for the adapter, resources,
     * analytics and the intents started from list rows.
     */
    private Context mContext;

    private XListView lv_pl;
    private ImageView iv_user_head;
    private LinearLayout ll_send_msg,ll_call_phone;
    private TextView tv_name, tv_nickname, tv_msg_count, tv_dyn_count;

    private Handler mHandler;

    private DynamicInfoAdapter adapter;
    /**
     * The row click handler indexes into this list, so it must match what the adapter shows;
     * initData always replaces both together.
     */
    private List<NewDynamic> mList;

    private DynamicTopic mDynamicTopic = null;
    /**
     * Both row clicks on chat events and the send-message button pass this topic to the chat
     * screen.
     */
    private MsgTopic mMsgTopic = null;

    /**
     * Taken from the "memberId" intent extra; when it is null, onCreate stops early and onDestroy
     * skips unregistering.
     */
    private String memberId ;

    private String mLoginId ;

    MemberInfo mMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        mInfoPresenter = new DynamicInfoPresenter(mContext);
        mLoginId = BMPAppManager.getLoginId();
        setContentView(R.layout.activity_dynamic_info);

        memberId = getIntent().getStringExtra("memberId");
        // Without a member id the method returns before initView, so no views are bound, no data
        // is loaded and no receiver is registered.
        if(memberId == null ){
            return ;
        }
        // initView must come first because initData writes into its views and adapter; the
        // receiver is registered only after the first load.
        initView();
        initData();
        registerBrodcat();
        /**
         * 获取会员动态信息
         */
        mInfoPresenter.asyncGetDynamicInfo(memberId);
        /**
         * 更新动态状态
         */
        mInfoPresenter.execUpdateDynState(mDynamicTopic.getMemberId());
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Created on the main thread in onCreate and used only to delay closing the list
        // indicators.
        mHandler = new Handler();
        adapter = new DynamicInfoAdapter(mContext);
        lv_pl = (XListView) this.findViewById(R.id.lv_pl);
        // Both pull gestures are switched off, so onRefresh and onLoadMore do nothing but close
        // indicators.
        lv_pl.setPullRefreshEnable(false);
        lv_pl.setPullLoadEnable(false);
        lv_pl.setAdapter(adapter);
        lv_pl.setXListViewListener(this);
        lv_pl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                DLog.d("member", "onItemClick");
                // Header rows come before data rows, so the header count is subtracted; with one
                // header, position 3 reads mList.get(2), and a tap on the header gives a negative
                // index and is ignored.
                if (position - lv_pl.getHeaderViewsCount() >= 0) {
                    NewDynamic dyn = mList.get(position - lv_pl.getHeaderViewsCount());
                    // Event type "26" opens the chat with this member's message topic; type "22"
                    // with a URL opens the product page with the url and object id.
                    if (dyn.getEventType() != null && dyn.getEventType().equals("26")) {
                        MobclickAgent.onEvent(mContext, "IMClick");
                        Intent intent = new Intent(mContext, IMChatActivity.class);
                        intent.putExtra("topic", mMsgTopic);
                        startActivity(intent);
                    }
                    if (dyn.getEventType() != null && dyn.getEventType().equals("22")&&dyn.getObjUrl()!=null) {
                        MobclickAgent.onEvent(mContext, "ProductInfoClick");
                        Intent intent = new Intent(mContext, ProductInfoAct.class);
                        intent.putExtra("url", dyn.getObjUrl());
                        intent.putExtra("id", dyn.getObjId());
                        startActivity(intent);
                    }
                }
            }
        });
        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_msg_count = (TextView) findViewById(R.id.tv_msg_count);
        tv_dyn_count = (TextView) findViewById(R.id.tv_dyn_count);
        ll_call_phone = (LinearLayout) findViewById(R.id.ll_call_phone);
        ll_send_msg = (LinearLayout) findViewById(R.id.ll_send_msg);

        ll_call_phone.setOnClickListener(this);
        ll_send_msg.setOnClickListener(this);
    }

    private void initData() {

        // All three lookups are keyed by login id and member id; the message topic uses the member
        // id taken from the dynamic topic.
        mMember = mInfoPresenter.getMemberInfo(mLoginId,memberId);
        mDynamicTopic = mInfoPresenter.getDynamicTopic(mLoginId,memberId);//Topic id = member id
        mMsgTopic = mInfoPresenter.getMsgTopic(mLoginId,mDynamicTopic.getMemberId());

        // Records in the shared chat manager that this member's topic is open; onDestroy resets
        // both values.
        BmpCSDataManger.getInstance().setEveStatus(true);
        BmpCSDataManger.getInstance().setEveTopicId(mDynamicTopic.getMemberId());

        // 本地没有客户信息时不显示姓名和昵称
        tv_name.setText(mMember == null ? "" : mMember.getShowName());

        // Members flagged "Y" get the accent colour, all others black; both branches set a colour
        // because initData runs again on broadcasts.
        if(mMember != null && "Y".equals(mMember.getIsMember())){
            tv_name.setTextColor(mContext.getResources().getColor(R.color.col_fd6d30));
        }else{
            tv_name.setTextColor(Color.BLACK);
        }

        String niceName = mMember == null ? null : mMember.getWxNiceName();
        // When no nickname is known, only the label prefix is shown.
        tv_nickname.setText("微信昵称：" + (niceName == null ? "" : niceName));
        // Stored message and activity counts for this login and member pair, shown as plain
        // decimal numbers.
        tv_msg_count.setText(String.valueOf(NewMsgDao.getInstance(mContext).getAllCount(mLoginId,memberId)));
        tv_dyn_count.setText(String.valueOf(NewDynamicDao.getInstance(mContext).getAllCount(mLoginId, memberId)));

        // The call button is hidden when the member is unknown or has no phone number.
        if(mMember==null||Tools.isEmpty(mMember.getPhone())){
            ll_call_phone.setVisibility(View.GONE);
        }
        AsynImageLoader.getAsynImageLoader().showImageAsyn(iv_user_head,
                mMember == null ? null : mMember.getImgUrl(), R.drawable.ic_default_mhead);

        // Re-queried on every initData run and handed to the adapter, keeping row indexes aligned
        // with mList.
        mList = mInfoPresenter.getDynamicList(mLoginId,memberId);

        adapter.setList(mList);
    }

    /**
     * Called from onCreate only when a member id exists; onDestroy checks the same condition
     * before unregistering.
     */
    private void registerBrodcat() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
        filter.addAction("cn.lantavik.bmp.ACTION_EVENT_UPDATE");
        registerReceiver(receiver, filter);

    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either action reloads everything on the screen; a receiver registered without a
            // handler runs on the main thread, so initData can touch views directly.
            if ("cn.lantavik.bmp.ACTION_MEMBER_UPDATE".equals(action)||"cn.lantavik.bmp.ACTION_EVENT_UPDATE".equals(action)) {
                initData();
            }
        }
    };

    private void onLoad() {
        lv_pl.stopRefresh();
        lv_pl.stopLoadMore();
        lv_pl.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms and then only closes the indicator; no data is reloaded.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the receiver is only registered when a memberId was passed
        if (receiver != null && memberId != null) {
            unregisterReceiver(receiver);
        }
        // Runs even when no member id was passed, resetting the chat-manager values that initData
        // sets.
        BmpCSDataManger.getInstance().setEveStatus(false);
        BmpCSDataManger.getInstance().setEveTopicId("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_call_phone:
                MobclickAgent.onEvent(mContext, "DynamicInfoActCallClick");
                // The phone is checked again before dialing; ACTION_DIAL opens the dialer with the
                // number filled in but does not place the call.
                if(mMember!=null&&!Tools.isEmpty(mMember.getPhone())){
                    String phoneNo = mMember.getPhone();
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phoneNo));
                    startActivity(phoneIntent);
                }
                break;
            case R.id.ll_send_msg:
                MobclickAgent.onEvent(mContext, "DynamicInfoIMClick");
                // The chat screen opens only when a message topic was found for this member.
                if(mMsgTopic!=null){
                    Intent intent = new Intent(this, IMChatActivity.class);
                    intent.putExtra("topic", mMsgTopic);
                    startActivity(intent);
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking started here is ended in onPause.
        MobclickAgent.onPageStart("dynamicInfo"); // 统计页面
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("dynamicInfo");
        MobclickAgent.onPause(mContext);
    }
}
