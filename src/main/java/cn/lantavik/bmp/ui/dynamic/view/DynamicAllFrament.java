/*
 * Lists DynamicTopic entries in an XListView and opens DynamicInfoAct with the tapped topic's
 * member id. onCreateView builds the presenter, wires the list, registers a receiver for four
 * member and event actions, then starts a worker thread that shows the presenter's topics and
 * calls asyncGetMyDynamics. updateUi reads the topics into mList on the calling thread and signals
 * mHandler, whose handleMessage hands mList to the adapter. The receiver is unregistered in
 * onDestroy.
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
import cn.lantavik.bmp.ui.dynamic.adapter.DynamicAllListAdapter;
import cn.lantavik.bmp.ui.dynamic.presenter.DynamicListPresenter;
import cn.lantavik.bmp.ui.fragment.BaseFragment;
import cn.lantavik.bmp.widget.XListView;

import java.util.List;

public class DynamicAllFrament extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

	private XListView lv_pl;// 列表对象
	private DynamicAllListAdapter adapter;// 列表适配器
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
		View view = inflater.inflate(R.layout.frg_dynamic_all, container, false);
		// 初始化界面
		initView(view);
		// Registered before the loader thread starts, so a broadcast during the first load also
		// reruns updateUi.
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
		adapter = new DynamicAllListAdapter(mContext);
		lv_pl = (XListView) view.findViewById(R.id.lv_pl);
		lv_pl.setAdapter(adapter);
		lv_pl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DLog.d("dynamicAll", "onItemClick");
				// Positions include XListView header rows; subtracting the header count gives the
				// index into the adapter's list (the one on screen), and taps on a header are
				// ignored.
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
				// Returning false leaves long presses unconsumed.
				return false;
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Both pull gestures are disabled, so onRefresh and onLoadMore fire only if something
		// turns them back on.
		lv_pl.setPullRefreshEnable(false);
		lv_pl.setPullLoadEnable(false);
		new Thread(new Runnable() {
			public void run() {
				updateUi();
				// Called on the worker thread after the first updateUi; the list is refreshed
				// again only when updateUi runs, as on a registered broadcast.
				mPresenter.asyncGetMyDynamics();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 更新列表
	 */
	private void updateUi() {
		mList = mPresenter.findAllTopics();
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
	 * handleMessage ignores msg.what, so any message re-sets the adapter from whatever mList holds
	 * then.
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
			// Registered without a Handler, so this runs on the main thread; the four actions
			// match the filter, so every delivered broadcast reaches updateUi.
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
		// Nothing is reloaded: after a fixed 1000 ms delay onLoad just closes the loading
		// indicators.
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
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Pairs with registerBrodcat so the activity stops delivering the actions after the
			// fragment is destroyed.
			getActivity().unregisterReceiver(receiver);
		}
	}

}
