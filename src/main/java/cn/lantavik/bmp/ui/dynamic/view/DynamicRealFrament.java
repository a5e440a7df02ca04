/*
 * Lists activity topics for members, using the presenter's real-topic query. When the view is
 * created, it reads topics on a new thread and passes them to the adapter through a Handler, with
 * no sync step. Member and event broadcasts run the same query again. Tapping a row opens
 * DynamicInfoAct with that row's member id.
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
import cn.lantavik.bmp.ui.dynamic.adapter.DynamicRealListAdapter;
import cn.lantavik.bmp.ui.dynamic.presenter.DynamicListPresenter;
import cn.lantavik.bmp.ui.fragment.BaseFragment;
import cn.lantavik.bmp.widget.XListView;

import java.util.List;

public class DynamicRealFrament extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Application-wide context from BApplication, used for the presenter and adapter.
	 */
	private Context mContext;

	private XListView LV_pl;
	private DynamicRealListAdapter adapter;
	
	private DynamicListPresenter mPresenter;
	/**
	 * Filled by updateUi, which runs on a worker thread at start and on the main thread for
	 * broadcasts; mHandler reads it.
	 */
	private List<DynamicTopic> mList;
	@Override
	public void back() {
		super.back();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = BApplication.mContext;
		mPresenter = new DynamicListPresenter(mContext);
		View view = inflater.inflate(R.layout.frg_dynamic_real, container, false);
		initView(view);
		// The receiver is attached to the hosting activity, and onDestroy detaches it from the
		// same one.
		registerBrodcat();
		initData();
		return view;
	}

	@Override
	public void onBaseRefresh() {
		super.onBaseRefresh();
	}
	
	private void initView(View view) {
		adapter = new DynamicRealListAdapter(mContext);
		LV_pl = (XListView) view.findViewById(R.id.lv_pl);
		LV_pl.setAdapter(adapter);
		LV_pl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				DLog.d("dynamicAll", "onItemClick");
                // Subtracts the XListView header rows to index the adapter's list, the one on
                // screen; taps on header rows are ignored.
                if (position - LV_pl.getHeaderViewsCount() >= 0) {
					DynamicTopic mTopic = adapter.getItem(position-LV_pl.getHeaderViewsCount());
					Intent intent = new Intent(getActivity(),DynamicInfoAct.class);
					// The member id extra is what DynamicInfoAct reads; without it that screen
					// shows nothing.
					intent.putExtra("memberId", mTopic.getMemberId());
					getActivity().startActivity(intent);
				}
			}
		});
		
		LV_pl.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				
				// Returning false does not consume the long press.
				return false;
			}
		});
	}
	
	// 初始化数据
	private void initData() {
		// Pull-to-refresh and load-more are disabled, leaving the listener callbacks to only close
		// indicators.
		LV_pl.setPullRefreshEnable(false);
		LV_pl.setPullLoadEnable(false);
		// The first query runs off the main thread; unlike the new-activity list, no sync is
		// started afterwards.
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateUi();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * 查询数据并更新UI
	 */
	private void updateUi() {
		// The query result replaces mList, then an empty message asks the handler to pass it to
		// the adapter.
		mList = mPresenter.findRealTopics();
        mHandler.sendEmptyMessage(1);
	}

	/**
	 * Created with no looper argument, so it delivers on the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.setList(mList);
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
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each of the four actions triggers a fresh query, run directly on the receiver's main
			// thread.
			if ("cn.lantavik.bmp.ACTION_MEMBER_UPDATE".equals(action)
					|| "cn.lantavik.bmp.ACTION_MEMBERINFO_CHANGED".equals(action)
					|| "cn.lantavik.bmp.ACTION_EVENT_UPDATE".equals(action)
					||"cn.lantavik.bmp.ACTION_EVENT_READ_STATE_CHANGED".equals(action)) {
				//当接收到更新消息时，数据库更新完毕
				//调用updateUi重新查询当前页数据
				updateUi();
			}
		}
	};
	
	private void onLoad() {
		LV_pl.stopRefresh();
		LV_pl.stopLoadMore();
		LV_pl.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// After a 1000 ms delay this only stops the indicators; no data is loaded.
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
			// Detaches the receiver from the activity it was registered with.
			getActivity().unregisterReceiver(receiver);
		}
	}
}
