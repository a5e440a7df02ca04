/*
 * A fragment that shows the member list, opens a member's detail screen on tap and dials a
 * member's phone from a bottom popup. Members are read from MemberListPresenter in updateUi, and
 * mHandler then pushes that list into the adapter on its looper thread. Loading starts on a worker
 * thread in getDaoData, and later reloads come only from the two broadcast actions caught by
 * receiver. onCreateView must run initView before initData, because initData uses both lv_pl and
 * adapter.
 */
package cn.lantavik.bmp.ui.member.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.common.OnMyClickListener;
import cn.lantavik.bmp.common.OnMyItemClickListener;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.ui.fragment.BaseFragment;
import cn.lantavik.bmp.ui.member.adapter.MemberListAdapter;
import cn.lantavik.bmp.ui.member.presenter.MemberListPresenter;
import cn.lantavik.bmp.utils.Tools;
import cn.lantavik.bmp.widget.BottomSelectPopupWindow;
import cn.lantavik.bmp.widget.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @desc 会员页面
 **/
@NavigationConfig(isShow = true, showLeft = false, titleId = R.string.tab_03)
public class MemberFrament extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
    private Context mContext;
    private XListView lv_pl;
    private MemberListAdapter adapter;
    /**
     * Written only by updateUi, which runs on a worker thread or the receiver's thread, and read
     * by mHandler and the phone-call listener.
     */
    private List<MemberInfo> mList;

    private MemberListPresenter mPresenter;
    /**
     * Bound to the looper of the thread that builds the fragment; the message's what value is
     * ignored, and each message just copies mList into the adapter.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            adapter.setList(mList);
        }
    };

    @Override
    public void back() {
        super.back();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter, the adapter, the analytics events and the detail intent get the
        // application context rather than the host activity.
        mContext = BApplication.mContext;
        mPresenter = new MemberListPresenter(mContext);

        View view = inflater.inflate(R.layout.frg_home_member, container, false);
        initView(view);
        // The receiver is registered before initData starts loading, so update broadcasts sent
        // during the first fetch are not missed.
        registerBrodcat();
        initData();
        return view;
    }

    @Override
    public void onBaseRefresh() {
        super.onBaseRefresh();
    }

    private void initView(View view) {
        adapter = new MemberListAdapter(mContext);
        lv_pl = (XListView) view.findViewById(R.id.lv_pl);
        lv_pl.setAdapter(adapter);
        lv_pl.setXListViewListener(this);
        lv_pl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                DLog.d("member", "onItemClick");
                MobclickAgent.onEvent(mContext, "memberinfo");
                // XListView positions count its header views, so the header count is subtracted to
                // index the adapter's list, the one on screen.
                MemberInfo memberInfo = adapter.getItem(position - lv_pl.getHeaderViewsCount());
                Intent intent = new Intent(mContext, MemberInfoAct.class);
                intent.putExtra("memberId", memberInfo.getCustId());
                intent.putExtra("headImgUrl", memberInfo.getImgUrl());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Both pull gestures are switched off; data arrives through getDaoData and the broadcasts
        // instead.
        lv_pl.setPullRefreshEnable(false);
        lv_pl.setPullLoadEnable(false);
        adapter.setPhoneCallClickListener(new OnMyClickListener() {
            @Override
            public void onClick(View v, final int position) {
                MobclickAgent.onEvent(mContext, "memberCall");
                // The guard checks mList but then reads from the adapter, which only catches up
                // with mList once mHandler runs.
                if (mList == null || mList.size() == 0) {
                    return;
                }
                // This position comes from the adapter callback and indexes the adapter's list
                // directly, with no header offset.
                final String phoneNo = adapter.getItem(position).getPhone();
                // With no phone number, no popup is shown.
                if (!Tools.isEmpty(phoneNo)) {
                    String[] items = new String[]{phoneNo};
                    // The popup holds the one number, so any item tap dials it and itemPosition is
                    // not used.
                    BottomSelectPopupWindow bPopupWindow = new BottomSelectPopupWindow(BApplication.mContext, items);
                    bPopupWindow.showAtLocation(
                            getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    bPopupWindow.setOnItemClickListener(new OnMyItemClickListener() {
                        @Override
                        public void onItemClick(View parent, View itemView, int itemPosition) {
                            // ACTION_CALL places the call at once instead of opening the dialer,
                            // and Android requires the CALL_PHONE permission for it.
                            Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + phoneNo));
                            startActivity(phoneIntent);


                        }
                    });
                }
            }
        });
        getDaoData();
    }

    /**
     * Ends both list indicators and sets the refresh-time label to fixed text rather than a real
     * timestamp.
     */
    private void onLoad() {
        lv_pl.stopRefresh();
        lv_pl.stopLoadMore();
        lv_pl.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded here; after 1000 ms only the indicators are stopped.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        // Same as onRefresh: the indicators stop after a 1000 ms delay, and no more items are
        // fetched.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either action reloads the whole list. No handler is given at registration, so this
            // runs on the main thread and findMembers does too.
            if ("cn.lantavik.bmp.ACTION_MEMBER_UPDATE".equals(action) || "cn.lantavik.bmp.ACTION_MEMBERINFO_CHANGED".equals(action)) {
                updateUi();
            }
        }
    };

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Unregisters from the same activity that registerBrodcat used.
            getActivity().unregisterReceiver(receiver);
        }
    }

    private void updateUi() {
        // Reads synchronously on the calling thread, then hands the adapter update over to
        // mHandler.
        mList = mPresenter.findMembers();
        mHandler.sendEmptyMessage(1);
    }

    private void getDaoData() {
        // The worker thread first shows whatever findMembers returns, then starts asyncGetMembers.
        // After that, the list in this fragment changes only through receiver.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateUi();
                mPresenter.asyncGetMembers();
            }
        }).start();

    }

    private void registerBrodcat() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.lantavik.bmp.ACTION_MEMBERINFO_CHANGED");
        filter.addAction("cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
        getActivity().registerReceiver(receiver, filter);
    }

}
