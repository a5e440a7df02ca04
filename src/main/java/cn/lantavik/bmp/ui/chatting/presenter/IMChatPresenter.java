/*
 * Sends one outgoing chat message for the logged-in seller and keeps the local database and other
 * screens in step with the result. sendMsg first stores a topic summary and the message itself and
 * broadcasts a topic update. Image, audio and video messages then go to IMFileManager with an
 * upload description. Every other type is posted as text by an AsyncTask, to one endpoint for the
 * member id "ddjun" and to another for everyone else. Each outcome writes status "1" or "0" into
 * the message, saves it and broadcasts the state, and two server error codes also mark the member
 * through notifyMemberRobbed.
 */
package cn.lantavik.bmp.ui.chatting.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.bean2.NewMsg;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.dao2.MsgTopicDao;
import cn.lantavik.bmp.dao2.NewDynamicDao;
import cn.lantavik.bmp.dao2.NewMsgDao;
import cn.lantavik.bmp.net.HttpUtil;
import cn.lantavik.bmp.net.ResponseBean;
import cn.lantavik.bmp.net.SyncHttpHandler;
import cn.lantavik.bmp.ui.chatting.common.IMFileManager;
import cn.lantavik.bmp.ui.chatting.common.Util;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送消息处理
 */
public class IMChatPresenter {

    public static final String TAG = "IMChatPresenter";

    private Context mContext;
    private Handler mHandler;

    public IMChatPresenter(Context context) {
        mContext = context;
        // new Handler() binds to the calling thread's Looper, so the presenter must be built on a
        // thread that has one, such as the main thread.
        mHandler = new Handler();
    }

    /**
     * 发送消息
     */
    public void sendMsg(final NewMsg msg, boolean isReSend) {

        final String memberId = msg.getMemberId();
        // The member record supplies openId and orgId, which both the media upload and the
        // ordinary text request need.
        MemberInfo memberInfo = MemberInfoDao.getInstance(mContext).getMemberByCustId(BMPAppManager.getLoginId(), memberId);

        final String openId = memberInfo.getOpenId();
        final String orgId = memberInfo.getOrgId();

        /***** 往数据库插入Msg ****/
        MsgTopic topic = new MsgTopic();
        topic.setMemberId(msg.getMemberId());
        topic.setSender(BMPAppManager.getSalerId());
        topic.setLoginId(msg.getLoginId());
        topic.setLastMsgType(msg.getMsgType());
        topic.setHeadImageUrl(msg.getHeadImageUrl());
        // The topic title prefers the member's name and falls back to the nickname when the name
        // is empty or null.
        topic.setTopicName(TextUtils.isEmpty(msg.getName())?msg.getNickName():msg.getName());

        // Only I, A and T set a preview text; for other types such as V the summary's last message
        // stays unset.
        if (msg.getMsgType().equalsIgnoreCase("I")) {
            topic.setLastMsg("[图片]");
        } else if (msg.getMsgType().equalsIgnoreCase("A")) {
            topic.setLastMsg("[语音]");
        } else if (msg.getMsgType().equalsIgnoreCase("T")) {
            topic.setLastMsg(msg.getText());
        }

        // 最新消息流向 me：向外
        topic.setLastMsgFlow("me");
        topic.setLastTime(msg.getTimestamp());

        MsgTopicDao topicDao = MsgTopicDao.getInstance(mContext);
        // 如果已经是重发 则不用插入topic
        if (!isReSend) {
            // On a resend the topic already exists, so only the message row below is written
            // again.
            topicDao.updateOrInsert(topic);
        }

        NewMsgDao msgDao = NewMsgDao.getInstance(mContext);
        // For audio, the duration in seconds from Util.getAmrDuration is stored as mediaSize, or
        // -1 if the file is missing. The upload payload later replaces it with the file's byte
        // length.
        if (msg.getMsgType().equals("A")) {
            msg.setMediaSize(String.valueOf(Util.getAmrDuration(msg.getMediaPath())));
        }

        // The message is saved before any network call and before its status is known. The topic
        // screen notified by the broadcast below can therefore already show it.
        msgDao.updateOrInsert(msg);

        // 发送广播 在topic界面更新新消息
        Intent i = new Intent("cn.lantavik.bmp.ACTION_MSG_TOPIC_UPDATE");
        mContext.sendBroadcast(i);

        // A JSONException thrown inside aborts the send after the local saves, and no send-state
        // broadcast follows.
        try {
            JSONObject receiver = new JSONObject();
            receiver.put("type", "wx");
            receiver.put("value", msg.getMemberId());

            JSONObject msgContent = new JSONObject();
            msgContent.put("content", msg.getText());
            msgContent.put("msgType", msg.getMsgType());

            String type = msg.getMsgType();

            // These type checks ignore case. I, A and V take the upload path, and everything else
            // is sent as text.
            if (type.equalsIgnoreCase("I")
                    || type.equalsIgnoreCase("A")
                    || type.equalsIgnoreCase("V")) {

                // 加入时间戳

                JSONObject updateInfo = new JSONObject();
                // updateKey is the current time in milliseconds, so successive upload requests
                // carry different keys.
                updateInfo.put("updateKey", String.valueOf(System
                        .currentTimeMillis()));
                updateInfo.put("mediaPath", msg.getMediaPath());
                updateInfo.put("mediaSize", msg.getMediaSize());
                updateInfo.put("openId", openId);
                updateInfo.put("orgId", orgId);

                // 4:图片 3：视频 2：语音
                updateInfo.put("type", "4");

                // The type code starts as 4 for images and is replaced with 2 for audio or 3 for
                // video. For audio, mediaSize becomes the file's length in bytes, or 0 if the file
                // does not exist.
                if (type.equalsIgnoreCase("A")) {

                    File file = new File(msg.getMediaPath());
                    updateInfo.put("mediaSize", file.length());
                    updateInfo.put("type", "2");

                } else {

                    if (type.equalsIgnoreCase("V")) {
                        updateInfo.put("type", "3");
                    }
                }

                // The media root path comes from preferences, with the literal default when the
                // key has never been set.
                updateInfo.put("rootPath", BmpPrefUtil.getString(
                        "KEY_MEDIA_ROOTPATH", "kingnod"));

                IMFileManager fileManager = IMFileManager.getInstance(mContext);
                // The result arrives only through this callback, and sendMsg returns without
                // waiting for it.
                fileManager.update(updateInfo, new IMFileManager.UpdateCallback() {

                    @Override
                    public void onFaild(String err) {

                        // A failure reported by IMFileManager saves status 0 and broadcasts the
                        // updated message as failed.
                        Log.d(TAG, "上传失败...");
                        msg.setStatus("0");
                        // update message
                        NewMsgDao.getInstance(mContext).update(msg);
                        Intent i = new Intent("cn.lantavik.bmp.ACTION_SEND_MSG_UPDATE");
                        i.putExtra("KEY_NOEVENT_MSG", msg);
                        i.putExtra("KEY_MSG_STATE", "failed");
                        mContext.sendBroadcast(i);
                    }

                    @Override
                    public void updateCallback(final JSONObject result) {

                        Intent i = new Intent("cn.lantavik.bmp.ACTION_SEND_MSG_UPDATE");

                        // A null result, an unsuccessful executeStatus or an exception while
                        // reading the result all fall through to the failure block at the end.
                        if (result != null) {

                            try {
                                Log.d("ee", ">>>>>>>>>>>>>>" + result.toString());

                                String executeStatus = result.optString("executeStatus");

                                // Only success returns early with status 1; every other branch
                                // ends in the failure block.
                                if (HttpUtil.isSuccess(executeStatus)) {

                                    Log.d(TAG, "发送成功！");
                                    msg.setStatus("1");
                                    // update message
                                    NewMsgDao.getInstance(mContext).update(msg);
                                    i.putExtra("KEY_NOEVENT_MSG", msg);
                                    i.putExtra("KEY_MSG_STATE", "success");
                                    mContext.sendBroadcast(i);

                                    return;

                                } else {

                                    String errorCode = result.optString("errorCode");

                                    // Error 30000020 broadcasts the robbed notice and 30000023 the
                                    // expired one. Both then mark the member through
                                    // notifyMemberRobbed, and the message is still saved as failed
                                    // below.
                                    if ("30000020".equals(errorCode)) {

                                        Log.d(TAG, "客户被抢！");
                                        // 发一个广播
                                        Intent intent = new Intent("cn.lantavik.bmp.ACTION_ROBBED_NOTIFICATION");
                                        BMPAppManager.getContext().sendBroadcast(intent);

                                        // 更新该成员状态 已被抢
                                        notifyMemberRobbed(memberId);

                                    } else if ("30000023".equals(errorCode)) {

                                        Log.d(TAG, "客户过期！");
                                        // 发一个广播
                                        Intent intent = new Intent("cn.lantavik.bmp.ACTION_ROBBED2_NOTIFICATION");
                                        BMPAppManager.getContext().sendBroadcast(intent);
                                        // 更新该成员状态
                                        notifyMemberRobbed(memberId);
                                    }
                                }

                            } catch (Exception e) {
                            }
                        }

                        // This is the shared failure path for every non-success outcome: status 0
                        // is saved, then broadcast with the message as failed.
                        Log.d(TAG, "发送失败...");
                        msg.setStatus("0");
                        // update message
                        NewMsgDao.getInstance(mContext).update(msg);
                        i.putExtra("KEY_NOEVENT_MSG", msg);
                        i.putExtra("KEY_MSG_STATE", "failed");
                        mContext.sendBroadcast(i);
                    }

                });

            } else {

                // The member id "ddjun" has its own endpoint and gets only the seller id and text,
                // not openId and orgId.
                if (msg.getMemberId().equals("ddjun")) {

                    new AsyncTask<Void, Void, ResponseBean<?>>() {

                        // This runs off the main thread. Any exception, whether from building JSON
                        // or from the request, leaves bean null.
                        @Override
                        protected ResponseBean<?> doInBackground(Void... params) {

                            ResponseBean bean = null;

                            try {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("salerId", BMPAppManager.getSalerId());
                                jsonObj.put("msgContent", msg.getText());

                                bean = SyncHttpHandler.getInstance().post(
                                        UrlConstant.SEND_TXT_TO_DDJUN, jsonObj,
                                        ResponseBean.class);
                            } catch (Exception e) {
                            }

                            return bean;
                        }

                        // onPostExecute runs on the main thread, so the database update and
                        // broadcasts below happen there.
                        @Override
                        protected void onPostExecute(ResponseBean<?> result) {

                            super.onPostExecute(result);

                            Intent i = new Intent("cn.lantavik.bmp.ACTION_SEND_MSG_UPDATE");

                            try {

                                if (result != null && result.isSuccess()) {

                                    Log.d(TAG, "发送成功！");
                                    msg.setStatus("1");
                                    // update message
                                    NewMsgDao.getInstance(mContext).update(msg);

                                    i.putExtra("KEY_NOEVENT_MSG", msg);
                                    i.putExtra("KEY_MSG_STATE", "success");
                                    mContext.sendBroadcast(i);

                                    return;
                                }

                                // With a null result this call throws, and the empty catch leads
                                // to the failure path, as any unsuccessful response does. In this
                                // branch the error code is only logged, with no robbed or expired
                                // handling.
                                String errorCode = result.getErrorCode();
                                Log.d(TAG, "发送失败..." + errorCode);

                            } catch (Exception e) {
                            }

                            Log.d(TAG, "发送失败...");
                            msg.setStatus("0");
                            // update message
                            NewMsgDao.getInstance(mContext).update(msg);
                            i.putExtra("KEY_NOEVENT_MSG", msg);
                            i.putExtra("KEY_MSG_STATE", "failed");
                            mContext.sendBroadcast(i);
                        }

                    }.execute();

                } else {
                    // For ordinary members, the text goes to IM_TEXT_SEND with openId, orgId and
                    // the seller id as sender.
                    new AsyncTask<Void, Void, ResponseBean<?>>() {

                        @Override
                        protected ResponseBean<?> doInBackground(Void... params) {

                            ResponseBean bean = null;

                            try {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("openId", openId);
                                jsonObj.put("orgId", orgId);
                                jsonObj.put("sender", BMPAppManager.getSalerId());
                                jsonObj.put("msgContent", msg.getText());

                                bean = SyncHttpHandler.getInstance().post(
                                        UrlConstant.IM_TEXT_SEND, jsonObj,
                                        ResponseBean.class);
                            } catch (Exception e) {
                            }

                            return bean;
                        }

                        @Override
                        protected void onPostExecute(ResponseBean<?> result) {

                            super.onPostExecute(result);

                            Intent i = new Intent("cn.lantavik.bmp.ACTION_SEND_MSG_UPDATE");

                            try {

                                if (result != null && result.isSuccess()) {

                                    Log.d(TAG, "发送成功！");
                                    msg.setStatus("1");
                                    // update message
                                    NewMsgDao.getInstance(mContext).update(msg);

                                    i.putExtra("KEY_NOEVENT_MSG", msg);
                                    i.putExtra("KEY_MSG_STATE", "success");
                                    mContext.sendBroadcast(i);

                                    return;

                                } else {

                                    // This uses the same error-code handling as the media
                                    // callback. A null result makes this line throw, which also
                                    // ends in the failure path.
                                    String errorCode = result.getErrorCode();

                                    if ("30000020".equals(errorCode)) {

                                        Log.d(TAG, "客户被抢！");
                                        // 发一个广播
                                        Intent intent = new Intent("cn.lantavik.bmp.ACTION_ROBBED_NOTIFICATION");
                                        BMPAppManager.getContext().sendBroadcast(intent);

                                        // 更新该成员状态 已被抢
                                        notifyMemberRobbed(memberId);

                                    } else if ("30000023".equals(errorCode)) {

                                        Log.d(TAG, "客户过期！");
                                        // 发一个广播
                                        Intent intent = new Intent("cn.lantavik.bmp.ACTION_ROBBED2_NOTIFICATION");
                                        BMPAppManager.getContext().sendBroadcast(intent);
                                        // 更新该成员状态
                                        notifyMemberRobbed(memberId);
                                    }
                                }

                            } catch (Exception e) {
                            }

                            // This is reached after any failure or error code, so a robbed or
                            // expired member's message is also marked failed.
                            Log.d(TAG, "发送失败...");
                            msg.setStatus("0");
                            // update message
                            NewMsgDao.getInstance(mContext).update(msg);
                            i.putExtra("KEY_NOEVENT_MSG", msg);
                            i.putExtra("KEY_MSG_STATE", "failed");
                            mContext.sendBroadcast(i);
                        }

                    }.execute();
                }

            }

        } catch (JSONException e) {
            // When this is thrown while building JSON, the message keeps the status it was saved
            // with, and no send-state broadcast is sent.
            e.printStackTrace();
        }
    }

    /**
     * Marks that the member no longer belongs to this seller and refreshes counts elsewhere. A
     * MemberInfo carrying only custId, loginId and haveAction N is passed to update. The member,
     * unread-event and unread-message broadcasts then follow in that order.
     */
    private void notifyMemberRobbed(String memberId) {
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.setCustId(memberId);
        memberInfo.setLoginId(BMPAppManager.getLoginId());
        memberInfo.setHaveAction("N");

        MemberInfoDao.getInstance(mContext).update(memberInfo);

        Intent intent = new Intent(
                "cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
        BMPAppManager.getContext().sendBroadcast(intent);

        // 最新未读动态
        long count = NewDynamicDao.getInstance(BMPAppManager.getContext())
                .getAllUnReadCount(BMPAppManager.getLoginId());
        // 发送广播 通知工作台更新未读动态个数显示
        Intent eventCountIntent = new Intent(
                "cn.lantavik.bmp.ACTION_EVENT_UNREAD_COUNT_UPDATE");
        eventCountIntent.putExtra("EXTRA_EVENT_UNREAD", count);

        BMPAppManager.getContext().sendBroadcast(
                eventCountIntent);

        // 发送广播 通知工作台更新未读消息个数显示
        Intent msgCountIntent = new Intent(
                "cn.lantavik.bmp.ACTION_MSG_UNREAD_COUNT_UPDATE");
        msgCountIntent.putExtra("EXTRA_MSG_UNREAD",
                NewMsgDao.getInstance(BMPAppManager.getContext())
                        .getAllUnReadCount(BMPAppManager.getLoginId()));
        BMPAppManager.getContext().sendBroadcast(msgCountIntent);
    }

}
