/*
 * Keeps the logged-in user's local member and dynamic-topic tables in step with a server list and
 * reads topics back out of them. The three finders query DynamicTopicDao directly on the caller's
 * thread. The two async methods post the same request with a different columnType. Each returned
 * entry may upsert a member row through createMemberInfo, type 1 for the "G" list and 0 for the
 * "M" list, and always upserts a topic row. One broadcast then tells listeners to reload. insert()
 * writes a fixed set of members and topics straight to the DAOs. Login data is read from
 * BMPAppManager at call time.
 */
package cn.lantavik.bmp.ui.dynamic.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.lantavik.bmp.bean2.DynamicListBean;
import cn.lantavik.bmp.bean2.DynamicTopic;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.dao2.DynamicTopicDao;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.net.ResponseBean;
import cn.lantavik.bmp.net.SyncHttpHandler;
import cn.lantavik.bmp.ui.chatting.common.DateUtil;
import cn.lantavik.bmp.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Instances hold no per-request state, so repeated or overlapping async calls each run on their
 * own thread and may write the same member or topic rows in either order.
 */
public class DynamicListPresenter {
    /**
     * Used by the finders and insert() to reach the DAOs, and by the worker threads to send the
     * update broadcast; the async paths get their DAOs from BMPAppManager.getContext() instead.
     */
    private Context mContext;
    private Handler mHandler;

    public DynamicListPresenter(Context mContext) {
        this.mContext = mContext;
        // The no-argument Handler constructor binds to the current thread's Looper and throws on a
        // thread without one, so this presenter must be built on a Looper thread such as the main
        // thread.
        this.mHandler = new Handler();
    }

    /**
     * Like the two finders below, this passes the login id current at call time; which rows count
     * as all, real or new is decided inside DynamicTopicDao.
     */
    public List<DynamicTopic> findAllTopics() {
        return DynamicTopicDao.getInstance(mContext).findAllTopics(BMPAppManager.getLoginId());
    }

    public List<DynamicTopic> findRealTopics() {
        return DynamicTopicDao.getInstance(mContext).findRealTopics(BMPAppManager.getLoginId());
    }

    public List<DynamicTopic> findNewTopics() {
        return DynamicTopicDao.getInstance(mContext).findNewTopics(BMPAppManager.getLoginId());
    }

    /**
     * Writes 24 fixed MemberInfo rows and then 14 DynamicTopic rows with plain insert rather than
     * updateOrInsert, so a second call hands the same rows to the DAO again.
     */
    public void insert() {
        List<MemberInfo> list = new ArrayList<MemberInfo>();

        MemberInfo user1 = new MemberInfo("朋友1", "13500000001", "2015-10-20", "Y", "Y", "1");
        list.add(user1);

        MemberInfo user2 = new MemberInfo("帅到没朋友2", "13500000002", "2015-09-18", "N", "Y", "2");
        list.add(user2);

        MemberInfo user3 = new MemberInfo("帅到没朋友3", "13500000003", "2015-09-18", "Y", "N", "3");
        list.add(user3);

        MemberInfo user4 = new MemberInfo("帅到没朋友4", "13500000004", "2015-09-18", "N", "Y", "4");
        list.add(user4);

        MemberInfo user5 = new MemberInfo("帅到没朋友5", "13500000005", "2015-09-15", "Y", "N", "5");
        list.add(user5);

        MemberInfo user6 = new MemberInfo("帅到没朋友6", "13500000006", "2015-09-15", "N", "N", "6");
        list.add(user6);

        MemberInfo user7 = new MemberInfo("帅到没朋友7", "13500000007", "2015-09-15", "Y", "Y", "7");
        list.add(user7);

        MemberInfo user8 = new MemberInfo("帅到没朋友8", "13500000008", "2015-09-15", "Y", "N", "8");
        list.add(user8);

        MemberInfo user9 = new MemberInfo("帅到没朋友9", "13500000009", "2015-09-15", "N", "Y", "9");
        list.add(user9);

        MemberInfo user10 = new MemberInfo("帅到没朋友10", "135000000010", "2014-04-20", "Y", "Y", "10");
        list.add(user10);

        MemberInfo user11 = new MemberInfo("帅到没朋友11", "135000000011", "2014-04-20", "Y", "Y", "11");
        list.add(user11);

        MemberInfo user12 = new MemberInfo("帅到没朋友12", "135000000012", "2014-04-20", "Y", "Y", "12");
        list.add(user12);

        MemberInfo user13 = new MemberInfo("帅到没朋友13", "135000000013", "2014-04-20", "Y", "Y", "13");
        list.add(user13);

        MemberInfo user14 = new MemberInfo("帅到没朋友14", "135000000014", "2014-04-20", "Y", "Y", "14");
        list.add(user14);

        MemberInfo user15 = new MemberInfo("帅到没朋友15", "135000000015", "2014-04-20", "Y", "Y", "15");
        list.add(user15);

        MemberInfo user16 = new MemberInfo("帅到没朋友16", "135000000016", "2014-04-20", "Y", "Y", "16");
        list.add(user16);

        MemberInfo user18 = new MemberInfo("帅到没朋友18", "135000000018", "2014-04-20", "Y", "Y", "18");
        list.add(user18);

        MemberInfo user17 = new MemberInfo("帅到没朋友17", "135000000017", "2014-04-20", "Y", "N", "17");
        list.add(user17);

        MemberInfo user19 = new MemberInfo("帅到没朋友19", "135000000019", "2014-04-20", "Y", "Y", "19");
        list.add(user19);

        MemberInfo user20 = new MemberInfo("帅到没朋友20", "135000000020", "2014-04-20", "Y", "Y", "20");
        list.add(user20);

        // These four pass an extra trailing argument of 1, unlike the twenty members above.
        MemberInfo newMember1 = new MemberInfo("帅到没朋友a21", "135000000021", "2015-04-20", "Y", "Y", "21", 1);
        list.add(newMember1);

        MemberInfo newMember2 = new MemberInfo("帅到没朋友b22", "135100000021", "2015-05-22", "Y", "N", "22", 1);
        list.add(newMember2);

        MemberInfo newMember3 = new MemberInfo("帅到没朋友c23", "135300000021", "2015-06-23", "N", "Y", "23", 1);
        list.add(newMember3);

        MemberInfo newMember4 = new MemberInfo("帅到没朋友d24", "135000200021", "2015-07-25", "N", "N", "24", 1);
        list.add(newMember4);

        MemberInfo item;
        // Each row gets its own insert call, and the DAO instance is fetched again every
        // iteration.
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            MemberInfoDao.getInstance(mContext).insert(item);
        }

        List<DynamicTopic> dlist = new ArrayList<DynamicTopic>();

        // Each topic's first argument matches the last string argument of one member above, so
        // topics 1 to 10 and 21 to 24 pair with those members, and members 11 to 20 get no topic.
        DynamicTopic topic1 = new DynamicTopic("1", "ssssss", "发送地址到手机", "2014-10-20 2:1:2", 10L, "Y", "Y", "Y");
        dlist.add(topic1);

        DynamicTopic topic2 = new DynamicTopic("2", "DDD", "使用地图导航", "2015-10-14 12:1:16", 5L, "N", "Y", "Y");
        dlist.add(topic2);

        DynamicTopic topic3 = new DynamicTopic("3", "DFD的", "第二次查看实木沙发", "2015-10-15 15:1:7", 6L, "N", "Y", "N");
        dlist.add(topic3);

        DynamicTopic topic4 = new DynamicTopic("4", "佛挡杀佛", "发送地址到手机", "2015-10-17 2:15:2", 0L, "Y", "N", "Y");
        dlist.add(topic4);

        DynamicTopic topic5 = new DynamicTopic("5", "公共", "使用地图导航", "2015-10-18 4:12:20", 8L, "Y", "N", "N");
        dlist.add(topic5);

        DynamicTopic topic6 = new DynamicTopic("6", "恶女", "发送地址到手机", "2015-10-19 5:40:8", 20L, "Y", "N", "Y");
        dlist.add(topic6);

        DynamicTopic topic7 = new DynamicTopic("7", "丰富", "使用地图导航", "2015-10-20 1:50:43", 100L, "N", "Y", "Y");
        dlist.add(topic7);

        DynamicTopic topic8 = new DynamicTopic("8", "会话", "发送地址到手机", "2015-10-22 11:1:25", 56L, "N", "N", "Y");
        dlist.add(topic8);

        DynamicTopic topic9 = new DynamicTopic("9", "发挥如何", "成为实名会员", "2015-10-23 10:8:2", 200L, "Y", "N", "Y");
        dlist.add(topic9);

        DynamicTopic topic10 = new DynamicTopic("10", "归属感", "取消公众关注号", "2015-10-24 1:1:18", 76L, "N", "N", "N");
        dlist.add(topic10);

        DynamicTopic topic21 = new DynamicTopic("21", "新客户1", "成为会员", "2015-10-24 3:25:7", 76L, "Y", "Y", "Y");
        dlist.add(topic21);

        DynamicTopic topic22 = new DynamicTopic("22", "新客户2", "扫码", "2015-10-24 13:43:33", 76L, "Y", "N", "N");
        dlist.add(topic22);

        DynamicTopic topic23 = new DynamicTopic("23", "新客户3", "成为会员1", "2015-10-24 13:55:7", 76L, "N", "Y", "N");
        dlist.add(topic23);

        DynamicTopic topic24 = new DynamicTopic("24", "新客户4", "扫码1", "2015-10-24 14:15:33", 76L, "N", "N", "N");
        dlist.add(topic24);


        DynamicTopic ntopic;
        for (int i = 0; i < dlist.size(); i++) {
            ntopic = dlist.get(i);
            DynamicTopicDao.getInstance(mContext).insert(ntopic);
        }
    }

	/**
	 * 从服务器 获取最新动态(关注)
	 */
    public void asyncGetNewDynamics() {
        // A new thread is started on every call; results reach the UI only through the broadcast
        // at the end, never through a return value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    // If getLoginInfo() returned null, the NullPointerException would be caught by
                    // the handler below and only logged.
                    String dealerId = BMPAppManager.getLoginInfo().getDelearId();
                    String storeId = BMPAppManager.getLoginInfo().getStoreId();
                    String salerId = BMPAppManager.getLoginInfo().getSalerId();
                    obj.put("dealerId", dealerId);
                    obj.put("storeId", storeId);
                    obj.put("salerId", salerId);
					/*
					 * G 最近关注 M 最近有通信的客户
					 */
                    obj.put("columnType", "G");
                    // The trailing {} creates an anonymous subclass, the common way to keep
                    // List<DynamicListBean> in the superclass signature at run time despite
                    // erasure; the post blocks this worker thread until it returns.
                    ResponseBean<List<DynamicListBean>> res = SyncHttpHandler.getInstance().post(UrlConstant.DYNAMIC_LIST, obj, new ResponseBean<List<DynamicListBean>>() {
                    });

                    // A null or unsuccessful response writes nothing and sends no broadcast.
                    if (res != null && res.isSuccess()) {
                        String loginId = BMPAppManager.getLoginId();
                        // If getValues() were null the loop would throw, be caught below, and skip
                        // the broadcast, while rows already written in earlier iterations stay.
                        List<DynamicListBean> n_list = res.getValues();
                        for (int i = 0; i < n_list.size(); i++) {
                            DynamicListBean dynBean = n_list.get(i);

                            String custId = dynBean.getCustId();
					/*
					 * 最后通讯日期
					 */
                            String dynamicDate = dynBean.getDynamicDate();

                            // The lookup is keyed by both the login id and the customer id, so
                            // each account keeps its own copy of a customer.
                            MemberInfo member = MemberInfoDao.getInstance(BMPAppManager.getContext()).getMemberByCustId(loginId, custId);
                            if (member != null) {
                                String lastActionDate = member.getLastActionDate();
                                // Only a result of exactly -1 skips the member refresh; the topic
                                // row below is written in every case.
                                int comp = DateUtil.compareTo(dynamicDate, lastActionDate);
                                /*
								 * 服务器的通信日期不早于本地缓存的通信日期时 才更新新关注客户的信息
								 */
                                if (comp != -1) {
                                    // An existing member stored with type 0 is left untouched here
                                    // and keeps type 0, so this list never turns a type-0 customer
                                    // into type 1.
                                    if (member.getMemberType() == 1) {
                                        createMemberInfo(dynBean, 1);
                                    }
                                }
                            } else {
                                /*
								 * 本地不存在这个客户 但是服务器获取了 是新关注客户 需要在本地创建一条memberType =1的客户数据
								 */
                                createMemberInfo(dynBean, 1);
                            }

                            // A fresh topic is built for every entry, whichever member branch ran
                            // above.
                            DynamicTopic topic = new DynamicTopic();
                            topic.setMemberId(dynBean.getCustId());
                            topic.setLoginId(loginId);
                            topic.setSender(BMPAppManager.getSalerId());
                            // Example: an entry whose custName is empty per Tools.isEmpty gets its
                            // getWxNiceName() value as the topic name; otherwise custName is used.
                            topic.setEventTopicName(Tools.isEmpty(dynBean.getCustName()) ? dynBean.getWxNiceName() : dynBean.getCustName());
                            topic.setHeadImageUrl(dynBean.getImgUrl());
                            // lastEventType and haveAction are always set to null for server-built
                            // topics.
                            topic.setLastEventType(null);
                            topic.setLastContext(dynBean.getDynamicDesc());
                            topic.setLastTime(dynBean.getDynamicDate());
                            topic.setIsMember(dynBean.getIsMember());
                            topic.setHaveAction(null);
                            topic.setIsImportant(dynBean.getIsImport());
                            DynamicTopicDao.getInstance(BMPAppManager.getContext()).updateOrInsert(topic);
                        }
                        // 发送broadcast
                        Intent intent = new Intent("cn.lantavik.bmp.ACTION_EVENT_UPDATE");
                        // Sent once after the whole loop, from the worker thread, using the
                        // constructor's context.
                        mContext.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    // Only the exception message is logged; the stack trace and the failing entry
                    // are lost.
                    DLog.w("dynamicListPresenter", "从服务器获取新客户数据失败： " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Builds a new MemberInfo from one server entry and upserts it. The caller picks memberType: 1
     * from the "G" list, 0 from the "M" list.
     */
    private void createMemberInfo(DynamicListBean dynBean, int memberType) {
        MemberInfo mInfo = new MemberInfo();
        mInfo.setLoginId(BMPAppManager.getLoginId());
        mInfo.setOpenId(dynBean.getOpenId());
        mInfo.setOrgId(dynBean.getOrgId());
        mInfo.setCustId(dynBean.getCustId());
        mInfo.setCustName(dynBean.getCustName());
        mInfo.setWxNiceName(dynBean.getWxNiceName());
        mInfo.setIsMember(dynBean.getIsMember());
        mInfo.setImgUrl(dynBean.getImgUrl());
        // haveAction and isFans are always "Y"; the other fields set to null here reach
        // updateOrInsert as null.
        mInfo.setHaveAction("Y");
        mInfo.setFollowStatus(null);
        mInfo.setAttentionDate(null);
        mInfo.setScanDate(null);
        // Stores the server date as the member's last action date, which the next sync compares
        // against to decide whether to refresh this member.
        mInfo.setLastActionDate(dynBean.getDynamicDate());
        mInfo.setMessageCount(null);
        mInfo.setDynamicCount(null);
        mInfo.setPhone(null);
        mInfo.setCustRelationsId(null);
        mInfo.setIsImportant(null);
        mInfo.setRemark(null);
        mInfo.setMemberType(memberType);
        mInfo.setIsFans("Y");

        /*
		 * 已存在则更新，否则插入
		 */
        MemberInfoDao.getInstance(BMPAppManager.getContext()).updateOrInsert(mInfo);
    }

	/**
	 * 从服务器 获取最近有通信的客户数据
	 */
    public void asyncGetMyDynamics() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {

                    String dealerId = BMPAppManager.getLoginInfo().getDelearId();
                    String storeId = BMPAppManager.getLoginInfo().getStoreId();
                    String salerId = BMPAppManager.getLoginInfo().getSalerId();
                    obj.put("dealerId", dealerId);
                    obj.put("storeId", storeId);
                    obj.put("salerId", salerId);
                    // G 最近关注 M 最近有通信的客户
                    obj.put("columnType", "M");
                    ResponseBean<List<DynamicListBean>> res = SyncHttpHandler.getInstance().post(UrlConstant.DYNAMIC_LIST, obj, new ResponseBean<List<DynamicListBean>>() {
                    });

                    if (res != null && res.isSuccess()) {
                        String loginId = BMPAppManager.getLoginId();
                        List<DynamicListBean> n_list = res.getValues();
                        for (int i = 0; i < n_list.size(); i++) {
                            DynamicListBean dynBean = n_list.get(i);

                            String custId = dynBean.getCustId();
                            // 动态的最后通讯日期
                            String dynamicDate = dynBean.getDynamicDate();

                            MemberInfo member = MemberInfoDao.getInstance(BMPAppManager.getContext()).getMemberByCustId(loginId, custId);
                            if (member != null) {
                                String lastActionDate = member.getLastActionDate();
                                int comp = DateUtil.compareTo(dynamicDate, lastActionDate);
                                // 服务器的通信日期不早于本地缓存的通信日期时 才更新客户信息
                                if (comp != -1) {
                                    // Unlike the "G" path, this overwrites any existing member
                                    // whatever its current type. Example: a member saved as type 1
                                    // by asyncGetNewDynamics, returned here with a date that does
                                    // not compare as -1, is rewritten as type 0.
                                    createMemberInfo(dynBean, 0);
                                }
                            } else {
                                /**
                                 * 本地不存在这个客户
                                 * 但是服务器获取了
                                 * 这个客户 需要在本地
                                 * 创建一条memberType =0的
                                 * 客户数据
                                 */
                                createMemberInfo(dynBean, 0);
                            }

                            DynamicTopic topic = new DynamicTopic();
                            topic.setMemberId(dynBean.getCustId());
                            topic.setLoginId(loginId);
                            topic.setSender(BMPAppManager.getSalerId());
                            topic.setEventTopicName(Tools.isEmpty(dynBean.getCustName()) ? dynBean.getWxNiceName() : dynBean.getCustName());
                            topic.setHeadImageUrl(dynBean.getImgUrl());
                            topic.setLastEventType(null);
                            topic.setLastContext(dynBean.getDynamicDesc());
                            topic.setLastTime(dynBean.getDynamicDate());
                            topic.setIsMember(dynBean.getIsMember());
                            topic.setHaveAction(null);
                            topic.setIsImportant(dynBean.getIsImport());
                            DynamicTopicDao.getInstance(BMPAppManager.getContext()).updateOrInsert(topic);
                        }
                        // 发送broadcast
                        Intent intent = new Intent("cn.lantavik.bmp.ACTION_EVENT_UPDATE");
                        // As in the "G" path, sent once after the loop and only when the response
                        // succeeded.
                        mContext.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    // Failures are logged under the same tag as the "G" path, so the message text
                    // is what tells the two apart in the log.
                    DLog.w("dynamicListPresenter", "从服务器获取我的客户数据失败： " + e.getMessage());
                }
            }
        }).start();
    }
}
