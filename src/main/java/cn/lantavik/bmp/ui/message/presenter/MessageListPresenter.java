package cn.lantavik.bmp.ui.message.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.bean2.NewMsg;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.dao2.MsgTopicDao;
import cn.lantavik.bmp.dao2.NewMsgDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and updates message topics for the logged-in user through the DAOs. Every call takes the
 * login id from BMPAppManager when it runs.
 */
public class MessageListPresenter {

    private Context mContext;
    private Handler mHandler = null;

    public MessageListPresenter(Context context) {
        mContext = context;
        mHandler = new Handler();
    }

    public List<MsgTopic> findTopics() {
        List<MsgTopic> topics = MsgTopicDao.getInstance(mContext)
                .findMsgTopics(BMPAppManager.getLoginId());
        return topics;
    }

    /**
     * The topic row is removed right away on the caller's thread. Marking its messages and
     * broadcasting the new counts happens later on a background thread.
     */
    public void deleteTopics(String memberId) {
        MsgTopicDao.getInstance(mContext).delete(BMPAppManager.getLoginId(),
                memberId);
        execUpdateMsgState(memberId);
    }

    /**
     * Runs on a new thread so the database update and count query stay off the caller's thread.
     * Callers cannot tell when it has finished except through the broadcasts.
     */
    public void execUpdateMsgState(final String topicId) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The login id is read inside the thread, so a login change between the call and
                // the run applies to the newer id.
                String loginId = BMPAppManager.getLoginId();
                NewMsgDao.getInstance(BApplication.mContext).batchUpdateMsg(
                        loginId, topicId, "1");
                // The unread total is sent only after the batch update. Swapping these steps would
                // broadcast a count that still includes the messages just marked.
                Intent updateMsCount = new Intent(
                        "cn.lantavik.bmp.ACTION_MSG_UNREAD_COUNT_UPDATE");
                updateMsCount.putExtra("EXTRA_MSG_UNREAD",
                        NewMsgDao.getInstance(BApplication.mContext)
                                .getAllUnReadCount(loginId));
                // mContext is held by the thread until both broadcasts are sent. If it is an
                // Activity, it stays reachable past its own teardown until then.
                mContext.sendBroadcast(updateMsCount);
                Intent intent = new Intent(
                        "cn.lantavik.bmp.ACTION_MSG_READ_STATE_CHANGED");
                // This second broadcast carries no extras. Receivers learn only that read state
                // changed and must query for details themselves.
                mContext.sendBroadcast(intent);

            }
        }).start();
    }

    /**
     * Fills the member, topic and message tables with fixed sample rows, one DAO insert each.
     * Calling it twice inserts the same keys again, and the result depends on how each DAO treats
     * duplicates.
     */
    public void insert() {
        List<MemberInfo> members = new ArrayList<MemberInfo>();

        MemberInfo memberInfo1 = new MemberInfo("朋友1", "13900000001",
                "2015-10-20", "Y", "Y", "1");
        members.add(memberInfo1);

        MemberInfo memberInfo2 = new MemberInfo("帅到没朋友2", "13900000002",
                "2015-09-18", "N", "Y", "2");
        members.add(memberInfo2);

        MemberInfo memberInfo3 = new MemberInfo("帅到没朋友3", "13900000003",
                "2015-09-18", "Y", "N", "3");
        members.add(memberInfo3);

        MemberInfo memberInfo4 = new MemberInfo("帅到没朋友4", "13900000004",
                "2015-09-18", "N", "Y", "4");
        members.add(memberInfo4);

        MemberInfo memberInfo5 = new MemberInfo("帅到没朋友5", "13900000005",
                "2015-09-15", "Y", "N", "5");
        members.add(memberInfo5);

        MemberInfo memberInfo6 = new MemberInfo("帅到没朋友6", "13900000006",
                "2015-09-15", "Y", "Y", "6");
        members.add(memberInfo6);

        MemberInfo memberInfo7 = new MemberInfo("帅到没朋友7", "13900000007",
                "2015-09-15", "Y", "Y", "7");
        members.add(memberInfo7);

        MemberInfo memberInfo8 = new MemberInfo("帅到没朋友8", "13900000008",
                "2015-09-15", "Y", "N", "8");
        members.add(memberInfo8);

        MemberInfo memberInfo9 = new MemberInfo("帅到没朋友9", "13900000009",
                "2015-09-15", "N", "Y", "9");
        members.add(memberInfo9);

        // From member 10 on, the phone strings have 12 digits because the index is appended after
        // "1390000000". Member 18 is added before 17, so list order does not match the numbering.
        MemberInfo memberInfo10 = new MemberInfo("帅到没朋友10", "139000000010",
                "2014-04-20", "Y", "Y", "10");
        members.add(memberInfo10);

        MemberInfo memberInfo11 = new MemberInfo("帅到没朋友11", "139000000011",
                "2014-04-20", "Y", "Y", "11");
        members.add(memberInfo11);

        MemberInfo memberInfo12 = new MemberInfo("帅到没朋友12", "139000000012",
                "2014-04-20", "Y", "Y", "12");
        members.add(memberInfo12);

        MemberInfo memberInfo13 = new MemberInfo("帅到没朋友13", "139000000013",
                "2014-04-20", "Y", "Y", "13");
        members.add(memberInfo13);

        MemberInfo memberInfo14 = new MemberInfo("帅到没朋友14", "139000000014",
                "2014-04-20", "Y", "Y", "14");
        members.add(memberInfo14);

        MemberInfo memberInfo15 = new MemberInfo("帅到没朋友15", "139000000015",
                "2014-04-20", "Y", "Y", "15");
        members.add(memberInfo15);

        MemberInfo memberInfo16 = new MemberInfo("帅到没朋友16", "139000000016",
                "2014-04-20", "Y", "Y", "16");
        members.add(memberInfo16);

        MemberInfo memberInfo18 = new MemberInfo("帅到没朋友18", "139000000018",
                "2014-04-20", "Y", "Y", "18");
        members.add(memberInfo18);

        MemberInfo memberInfo17 = new MemberInfo("帅到没朋友17", "139000000017",
                "2014-04-20", "Y", "Y", "17");
        members.add(memberInfo17);

        MemberInfo memberInfo19 = new MemberInfo("帅到没朋友19", "139000000019",
                "2014-04-20", "Y", "Y", "19");
        members.add(memberInfo19);

        MemberInfo memberInfo20 = new MemberInfo("帅到没朋友20", "139000000020",
                "2014-04-20", "Y", "Y", "20");
        members.add(memberInfo20);

        MemberInfo memberInfo21 = new MemberInfo("帅到没朋友21", "139000000021",
                "2014-04-20", "Y", "Y", "21");
        members.add(memberInfo21);

        // getInstance is called on every pass. Each insert is separate, so a failure partway
        // leaves the earlier rows in place.
        for (int i = 0; i < members.size(); i++) {
            MemberInfo m = members.get(i);
            MemberInfoDao.getInstance(mContext).insert(m);
        }

        // The sample topics mix both flags in the last two arguments, which exercises every layout
        // branch in MessageAdapter.
        List<MsgTopic> topics = new ArrayList<MsgTopic>();
        MsgTopic topic1 = new MsgTopic("1", "帅到没朋友", "1390000000", "20:00", 1L,
                "N", "Y");
        topics.add(topic1);

        MsgTopic topic2 = new MsgTopic("2", "1111", "1390000000", "19:30", 2L,
                "N", "Y");
        topics.add(topic2);

        MsgTopic topic3 = new MsgTopic("3", "大结局", "1390000000", "18:30", 1L,
                "Y", "N");
        topics.add(topic3);

        MsgTopic topic4 = new MsgTopic("4", "xxx!!11", "11111111111", "17:30",
                1L, "Y", "Y");
        topics.add(topic4);

        MsgTopic topic5 = new MsgTopic("5", "edsion", "1390000000", "16:30", 1L,
                "N", "N");
        topics.add(topic5);

        MsgTopic topic6 = new MsgTopic("6", "帅朋友", "1390000000", "15:30", 3L,
                "N", "Y");
        topics.add(topic6);

        MsgTopic topic7 = new MsgTopic("7", "xxx", "1390000000", "14:30", 2L,
                "N", "N");
        topics.add(topic7);

        MsgTopic topic8 = new MsgTopic("8", "adfff", "1390000000", "13:30", 4L,
                "N", "Y");
        topics.add(topic8);

        MsgTopic topic9 = new MsgTopic("9", "没朋友", "ffffff", "12:30", 5L, "N",
                "Y");
        topics.add(topic9);

        MsgTopic topic10 = new MsgTopic("10", "帅友", "dfdfdfdf", "2:30", 1L,
                "N", "N");
        topics.add(topic10);

        for (int i = 0; i < topics.size(); i++) {
            MsgTopic topic = topics.get(i);
            MsgTopicDao.getInstance(mContext).insert(topic);
        }

        List<NewMsg> datas = new ArrayList<NewMsg>();

        // Messages 1 and 2 use "1" and messages 3 to 6 use "0" in the same field. Topic "1"
        // therefore has both values, and topic "2" has a single message with "0".
        NewMsg data1 = new NewMsg(BMPAppManager.getLoginId(), "1", "1", "xxx",
                "测试1", "2015-12-30 20:05:08", "T", "测试发送文本", "me", "1", "1");
        datas.add(data1);

        NewMsg data2 = new NewMsg(BMPAppManager.getLoginId(), "1", "1", "xxx",
                "测试1", "2015-12-30 20:05:09", "T", "测试发送文本1", "me", "1", "1");
        datas.add(data2);

        NewMsg data3 = new NewMsg(BMPAppManager.getLoginId(), "1", "1", "xxx",
                "测试1", "2015-12-30 20:05:10", "T", "测试发送文本2", "me", "0", "1");
        datas.add(data3);

        NewMsg data4 = new NewMsg(BMPAppManager.getLoginId(), "1", "1", "xxx",
                "测试1", "2015-12-30 20:05:11", "T", "测试发送文本3", "me", "0", "1");
        datas.add(data4);

        NewMsg data5 = new NewMsg(BMPAppManager.getLoginId(), "1", "1", "xxx",
                "测试1", "2015-12-30 20:05:12", "T", "测试发送文本4", "me", "0", "1");
        datas.add(data5);

        // data6 has the same timestamp as data5 but a different topic. Any ordering by time alone
        // is undefined between these two.
        NewMsg data6 = new NewMsg(BMPAppManager.getLoginId(), "2", "2", "xxx",
                "测试1", "2015-12-30 20:05:12", "T", "测试发送文本4", "me", "0", "1");
        datas.add(data6);
        for (int i = 0; i < datas.size(); i++) {
            NewMsg data = datas.get(i);
            NewMsgDao.getInstance(mContext).insert(data);
        }
    }
}
