/*
 * Lists DynamicTopic entries in an XListView through DynamicExpireListAdapter and opens
 * DynamicInfoAct with the tapped topic's member id. onCreateView creates the presenter, sets up
 * the list, registers a receiver for four member and event actions and starts a worker thread that
 * loads the presenter's topics. Loading is split across threads: updateUi fills mList from the
 * presenter and sends message 1, and mHandler's handleMessage passes mList to the adapter.
 * onDestroy unregisters the receiver.
 */
package cn.lantavik.bmp.ui.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.DynamicTopic;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.ui.dynamic.adapter.DynamicExpireListAdapter;
import cn.lantavik.bmp.ui.dynamic.presenter.DynamicListPresenter;
import cn.lantavik.bmp.ui.fragment.BaseFragment;
import cn.lantavik.bmp.widget.XListView;

import java.util.List;

public class DynamicExpireFrament extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

	private XListView lv_pl;// 列表对象
	private DynamicExpireListAdapter adapter;// 列表适配器
	private Context mContext;
	private List<DynamicTopic> mList;
	private DynamicListPresenter mPresenter;

	public void back() {
		super.back();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = BApplication.mContext;
		mPresenter = new DynamicListPresenter(mContext);
		// 加载fragment布局文件
		View view = inflater.inflate(R.layout.frg_dynamic_expire, container, false);
		// 初始化界面
		initView(view);
		// The receiver is live before initData, so broadcasts during the first load also reach
		// updateUi.
		registerBrodcat();
		// 初始化数据
		initData();

		return view;
	}

	public void onBaseRefresh() {
		super.onBaseRefresh();
	}

	/**
	 * 初始化界面
	 */
	private void initView(View view) {
		adapter = new DynamicExpireListAdapter(mContext);
		lv_pl = (XListView) view.findViewById(R.id.lv_pl);
		lv_pl.setAdapter(adapter);
		lv_pl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DLog.d("dynamicAll", "onItemClick");
				// Header rows shift positions; this turns a list position into an index of the
				// adapter's list (the one on screen) and skips taps on a header.
				if (position - lv_pl.getHeaderViewsCount() >= 0) {
					DynamicTopic mTopic = adapter.getItem(position - lv_pl.getHeaderViewsCount());
					Intent intent = new Intent(getActivity(), DynamicInfoAct.class);
					intent.putExtra("memberId", mTopic.getMemberId());
					getActivity().startActivity(intent);
				}
			}
		});
		lv_pl.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// False means the long press is not consumed.
				return false;
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// With both gestures off, onRefresh and onLoadMore run only if something enables them
		// again.
		lv_pl.setPullRefreshEnable(false);
		lv_pl.setPullLoadEnable(false);
		new Thread(new Runnable() {
			public void run() {
				// Only updateUi runs here, so the list shows what findAllTopics returns at that
				// moment; later changes appear only through a broadcast.
				updateUi();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 更新列表数据
	 */
	private void updateUi() {
		// Runs on the worker thread or in onReceive; it touches no views, leaving the adapter
		// update to mHandler.
		mList = mPresenter.findAllTopics();
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Bound to the Looper of the thread constructing the fragment; msg.what is not checked, so any
	 * message reapplies mList.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 更新列表
			adapter.setList(mList);
		};
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Without a Handler argument the receiver runs on the main thread; each filtered
			// action passes this check and triggers updateUi.
			if ("cn.lantavik.bmp.ACTION_MEMBER_UPDATE".equals(action) || "cn.lantavik.bmp.ACTION_MEMBERINFO_CHANGED".equals(action)
					|| "cn.lantavik.bmp.ACTION_EVENT_UPDATE".equals(action)
					|| "cn.lantavik.bmp.ACTION_EVENT_READ_STATE_CHANGED".equals(action)) {
				updateUi();
			}
		}
	};

	private void registerBrodcat() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.lantavik.bmp.ACTION_EVENT_UPDATE");
		filter.addAction("cn.lantavik.bmp.ACTION_EVENT_READ_STATE_CHANGED");
		filter.addAction("cn.lantavik.bmp.ACTION_MEMBERINFO_CHANGED");
		filter.addAction("cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
		getActivity().registerReceiver(receiver, filter);
	}

	private void onLoad() {
		lv_pl.stopRefresh();
		lv_pl.stopLoadMore();
		lv_pl.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// No paging happens: after 1000 ms on mHandler, onLoad only ends the loading states and
		// sets the refresh label.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Matches the registerReceiver call made in onCreateView.
			getActivity().unregisterReceiver(receiver);
		}
	}

}
