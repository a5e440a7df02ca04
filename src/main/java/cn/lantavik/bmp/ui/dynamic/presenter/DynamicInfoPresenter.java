/*
 * Wraps DAO lookups of member info, topics and dynamics for one login and member, and runs two
 * background jobs on new threads. execUpdateDynState updates a topic's dynamics through
 * batchUpdateDyn, then broadcasts the recomputed unread total and a read-state action.
 * asyncGetDynamicInfo posts the member and store ids to the dynamic detail endpoint, turns each
 * returned bean into a NewDynamic that is stored locally, rebuilds the member's DynamicTopic from
 * the first stored dynamic, and broadcasts an update action. The jobs return nothing to the
 * caller, so other components learn of their results only through these broadcasts.
 */
package cn.lantavik.bmp.ui.dynamic.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.bean2.DynamicDetailBean;
import cn.lantavik.bmp.bean2.DynamicTopic;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.bean2.NewDynamic;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.dao2.DynamicTopicDao;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.dao2.MsgTopicDao;
import cn.lantavik.bmp.dao2.NewDynamicDao;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.net.ResponseBean;
import cn.lantavik.bmp.net.SyncHttpHandler;
import cn.lantavik.bmp.utils.CommonUtils;

import java.util.List;

import org.json.JSONObject;

public class DynamicInfoPresenter {
	/**
	 * Used for DAO lookups and for sending broadcasts from the worker threads.
	 */
	private Context mContext;
	private Handler mHandler;

	public DynamicInfoPresenter(Context context) {
		this.mContext = context;
		mHandler = new Handler();
	}

	/**
	 * The lookups in this class run on the caller's thread, unlike the two methods that start
	 * threads.
	 */
	public MemberInfo getMemberInfo(String loginId, String memberId) {
		return MemberInfoDao.getInstance(mContext).getMemberByCustId(loginId, memberId);
	}

	public DynamicTopic getDynamicTopic(String loginId, String memberId) {
		return DynamicTopicDao.getInstance(mContext).getMsgTopicById(loginId, memberId);
	}

	public MsgTopic getMsgTopic(String loginId, String memberId) {
		return MsgTopicDao.getInstance(mContext).getMsgTopicById(loginId, memberId);
	}

	/**
	 * 获取动态列表
	 */
	public List<NewDynamic> getDynamicList(String loginId, String memberId) {
		// Also called from the worker thread in asyncGetDynamicInfo to read back the stored
		// dynamics after the fetch.
		return NewDynamicDao.getInstance(mContext).findAllMsg(loginId, memberId);
	}

	/**
	 * 执行修改Topic的未读状态
	 */
	public void execUpdateDynState(final String topicId) {
		// The method returns as soon as the thread starts, so the update may not have finished
		// when the caller continues.
		new Thread(new Runnable() {
			public void run() {
				String loginId = BMPAppManager.getLoginId();
				NewDynamicDao.getInstance(BApplication.mContext).batchUpdateDyn(loginId, topicId,
						"1");
				// The unread total is read only after batchUpdateDyn, so the broadcast count
				// already includes this topic's change.
				Intent intent = new Intent("cn.lantavik.bmp.ACTION_EVENT_UNREAD_COUNT_UPDATE");
				intent.putExtra("EXTRA_EVENT_UNREAD",
						NewDynamicDao.getInstance(BApplication.mContext).getAllUnReadCount(loginId));
				mContext.sendBroadcast(intent);
				// Carries no extras; receivers only learn that read state changed.
				Intent intent2 = new Intent("cn.lantavik.bmp.ACTION_EVENT_READ_STATE_CHANGED");
				mContext.sendBroadcast(intent2);
			}
		}).start();
	}

	public void asyncGetDynamicInfo(final String memberId) {
		new Thread(new Runnable() {
			public void run() {
				// The request body holds custId set to memberId and the storeId from the current
				// login info.
				JSONObject obj = new JSONObject();
				try {
					obj.put("custId", memberId);
					obj.put("storeId", BMPAppManager.getLoginInfo().getStoreId());
					ResponseBean<List<DynamicDetailBean>> res = SyncHttpHandler
							.getInstance()
							.post(UrlConstant.DYNAMIC_DETAIL, obj,
									new ResponseBean<List<DynamicDetailBean>>() {
									});
					// A null or unsuccessful response stores nothing and sends no broadcast.
					if (res != null && res.isSuccess()) {
						String loginId = BMPAppManager.getLoginId();
						List<DynamicDetailBean> n_list = res.getValues();

						// Each detail bean becomes one NewDynamic whose member, topic and sender
						// are all the customer id, and each one is given isRead "1".
						for (int i = 0; i < n_list.size(); i++) {
							DynamicDetailBean infoBean = n_list.get(i);
							NewDynamic nDynamic = new NewDynamic();
							nDynamic.setDynamicId(infoBean.getDynamicId());
							nDynamic.setMemberId(infoBean.getCustId());
							nDynamic.setLoginId(loginId);
							nDynamic.setTopicId(infoBean.getCustId());
							nDynamic.setSender(infoBean.getCustId());
							nDynamic.setName(infoBean.getCustName());
							nDynamic.setNickName(infoBean.getWxNiceName());
							nDynamic.setTimestamp(infoBean.getDynamicDate());
							nDynamic.setIsRead("1");
							nDynamic.setContext(infoBean.getDynamicRemark());
							nDynamic.setIsImportant(infoBean.getIsImportant());
							nDynamic.setObjUrl(infoBean.getDynamicUrl());
							// A result of -1 leaves eventType unset; any other value is stored as
							// its decimal string, so 3 becomes "3".
							int eventType = CommonUtils.getDynamicType(infoBean.getDynamicType());
							if (eventType != -1) {
								nDynamic.setEventType(String.valueOf(eventType));
							}
							// Items are written one at a time, so an exception partway leaves the
							// earlier items stored.
							NewDynamicDao.getInstance(BMPAppManager.getContext()).updateOrInsert(nDynamic);
						}
						// Reads back from the store, so the topic is built from whichever stored
						// dynamic the DAO returns first, which need not be one just fetched.
						List<NewDynamic> dynList = getDynamicList(loginId, memberId);
						if (dynList != null && dynList.size() > 0) {
							NewDynamic dyn = dynList.get(0);
							createTopic(dyn);
						}
						// Sent even when nothing was stored for this member.
						Intent intent = new Intent("cn.lantavik.bmp.ACTION_EVENT_UPDATE");
						mContext.sendBroadcast(intent);
					}
				} catch (Exception e) {
					// Any exception, including JSON, network or lookup failures, ends the job with
					// only this warning; no broadcast is sent.
					DLog.w("dynamicInfoPresenter", "从服务器获取动态详情失败： " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Builds the topic summary from one dynamic, copying its member, content, time, importance and
	 * event type, with the sender taken from getSalerId; the name, head image, member flag and
	 * action fields are set to null before updateOrInsert writes it. A null bean writes nothing.
	 */
	private void createTopic(NewDynamic bean) {
		if (bean != null) {
			DynamicTopic topic = new DynamicTopic();
			topic.setMemberId(bean.getMemberId());
			topic.setLoginId(BMPAppManager.getLoginId());
			topic.setSender(BMPAppManager.getSalerId());
			topic.setEventTopicName(null);
			topic.setHeadImageUrl(null);
			topic.setLastContext(bean.getContext());
			topic.setLastTime(bean.getTimestamp());
			topic.setIsMember(null);
			topic.setHaveAction(null);
			topic.setIsImportant(bean.getIsImportant());
			topic.setLastEventType(bean.getEventType());
			DynamicTopicDao.getInstance(BMPAppManager.getContext()).updateOrInsert(topic);
		}
	}

}
