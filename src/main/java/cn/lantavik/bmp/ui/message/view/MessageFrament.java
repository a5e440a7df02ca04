/*
 * Shows the list of chat topics returned by MessageListPresenter, and swaps in the messageNone
 * view when there are none. Every reload goes through updateUi, which reads the topics into mList
 * and then posts a message so that mHandler pushes them to the adapter. A reload happens once on a
 * worker thread when the view is created, after a delete from the long-press dialog, and on any of
 * four broadcast actions. The receiver is registered in onCreateView and unregistered in
 * onDestroy, and a tap opens IMChatActivity for the chosen topic.
 */
package cn.lantavik.bmp.ui.message.view;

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
import android.widget.RelativeLayout;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.common.OnMyItemClickListener;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.ui.chatting.view.IMChatActivity;
import cn.lantavik.bmp.ui.fragment.BaseFragment;
import cn.lantavik.bmp.ui.message.adapter.MessageAdapter;
import cn.lantavik.bmp.ui.message.presenter.MessageListPresenter;
import cn.lantavik.bmp.utils.Tools;
import cn.lantavik.bmp.widget.XListView;
import cn.lantavik.bmp.widget.dialog.SelecteDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

@NavigationConfig(isShow = true, showLeft = false, titleId = R.string.tab_02)
public class MessageFrament extends BaseFragment implements
		MessageFramentView, View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Application context, used for the presenter and the analytics event rather than the hosting
	 * activity.
	 */
	private Context mContext;

	/**
	 * Replaced as a whole on each updateUi; the click handlers index into it with the list
	 * position minus the header rows.
	 */
	private List<MsgTopic> mList;

	private XListView lv;

	private MessageAdapter adapter;

	private MessageListPresenter mPresenter;

	private RelativeLayout messageNone;

	// 在主线程里面处理消息并更新UI界面
	private Handler mHandler = new Handler() {
		// Ignores msg.what: any message refreshes the adapter from mList, shows messageNone when
		// the list is null or empty, and hides it otherwise.
		public void handleMessage(Message msg) {
			adapter.setList(mList);
			if (mList == null || mList.size() == 0) {
				messageNone.setVisibility(View.VISIBLE);
			} else {
				messageNone.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = BApplication.mContext;
		this.mPresenter = new MessageListPresenter(mContext);
		View view = inflater.inflate(R.layout.frg_home_message, container,
				false);
		initView(view);
		registerBrodcat();
		initListViewData();
		return view;
	}

	@Override
	public void onBaseRefresh() {
		super.onBaseRefresh();
	}

	private void initView(View view) {
		adapter = new MessageAdapter(BApplication.mContext);
		lv = (XListView) view.findViewById(R.id.lv);
		messageNone = (RelativeLayout) view.findViewById(R.id.messageNone);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(mContext, "MessageFrament");
				MessageFrament.this.onItemClick(parent, view, position, id);
			}
		});
		// 长按删除该聊天
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// XListView positions include header rows, so the header count is subtracted: with
				// one header, position 1 maps to mList index 0, and a long press on the header
				// itself is ignored.
				if ((position - lv.getHeaderViewsCount()) >= 0) {
					showSelecteDialog(mList.get(position - lv.getHeaderViewsCount()).getMemberId());
				}
				return true;
			}
		});
	}

	private void initListViewData() {
		// With both gestures off, the list changes only through updateUi, not by pulling.
		lv.setPullRefreshEnable(false);// xListView 刷新
		lv.setPullLoadEnable(false);// xListView 加载

		// The first query runs off the calling thread, and updateUi hands the result back through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateUi();
			}
		}).start();
	}

	private void showSelecteDialog(final String memberId) {
		// An empty member id opens no dialog, so no delete can be started for that topic.
		if (!Tools.isEmpty(memberId)) {
			String[] items = { "删除该聊天" };
			SelecteDialog dialog = new SelecteDialog(this.getActivity(), items);
			dialog.setOnItemClickListener(new OnMyItemClickListener() {
				@Override
				public void onItemClick(View parent, View view, int position) {
					switch (position) {
					case 0:
						// The delete is followed by an immediate reload on this callback's thread,
						// so the removed topic leaves the list.
						mPresenter.deleteTopics(memberId);
						updateUi();
						break;
					default:
						break;
					}
				}
			});
			dialog.show();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ((position - lv.getHeaderViewsCount()) >= 0) {
			MsgTopic topic = mList.get(position - lv.getHeaderViewsCount());
			Intent intent = new Intent(getActivity(), IMChatActivity.class);
			// The whole MsgTopic travels as an extra, so it must be Serializable or Parcelable.
			intent.putExtra("topic", topic);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in registerBrodcat, which runs from onCreateView.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	private void updateUi() {
		// Runs on the startup worker thread, in the dialog callback or in the receiver; only the
		// adapter update is deferred to mHandler.
		mList = mPresenter.findTopics();
		// 发送一个空消息到消息队列
		mHandler.sendEmptyMessage(1);
	}

	private void registerBrodcat() {
		IntentFilter filter = new IntentFilter();
		// Each of these four actions leads to the same reload in receiver.
		filter.addAction("cn.lantavik.bmp.ACTION_MSG_READ_STATE_CHANGED");
		filter.addAction("cn.lantavik.bmp.ACTION_MSG_TOPIC_UPDATE");
		filter.addAction("cn.lantavik.bmp.ACTION_MEMBERINFO_CHANGED");
		filter.addAction("cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
		getActivity().registerReceiver(receiver, filter);

	}

	/**
	 * Created when the fragment is constructed, so it already exists when registerBrodcat runs,
	 * even though it is declared below it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// All four branches call updateUi, and the filter admits no other actions.
			if ("cn.lantavik.bmp.ACTION_MEMBER_UPDATE".equals(action)) {// 更改成员列表状态
				updateUi();
			} else if ("cn.lantavik.bmp.ACTION_MEMBERINFO_CHANGED".equals(action)) {
				updateUi();
			} else if ("cn.lantavik.bmp.ACTION_MSG_TOPIC_UPDATE".equals(action)) {// 主题状态更改
				updateUi();
			} else if ("cn.lantavik.bmp.ACTION_MSG_READ_STATE_CHANGED".equals(action)) {// 未读消息更改
				updateUi();
			}
		}
	};

	private void onLoad() {
		// Stops both the header and footer indicators and labels the last refresh time.
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Waits one second on mHandler and then only closes the indicator; no data is reloaded.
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
}
