/*
 * Turns incoming push payloads (MessageData) into local chat records and announces them to the UI
 * through broadcasts. msgDataProcess and sendDataProcess pick a handler by push type or message
 * type. Each handler upserts a MemberInfo row, builds a NewMsg and a MsgTopic, and saves the topic
 * and then the message through their DAO singletons. It raises a notification only when the app is
 * not in the foreground. Handlers for media then call downloadFile, whose callback saves the same
 * NewMsg again with the local file path. Read state comes from the chat screen status held by
 * BmpCSDataManger, and the unread totals sent out are read back from the DAOs after each save.
 */
package cn.lantavik.bmp.ui.chatting.receive;

import android.content.Intent;
import android.text.TextUtils;

import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.bean2.NewMsg;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.dao2.MsgTopicDao;
import cn.lantavik.bmp.dao2.NewDynamicDao;
import cn.lantavik.bmp.dao2.NewMsgDao;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.notifiMgr.AppNotifyMgr;
import cn.lantavik.bmp.notifiMgr.SettingModule;
import cn.lantavik.bmp.notifiMgr.VibrateManager;
import cn.lantavik.bmp.notifiMgr.VoiceManager;
import cn.lantavik.bmp.ui.chatting.bean.MessageData;
import cn.lantavik.bmp.ui.chatting.common.BmpCSDataManger;
import cn.lantavik.bmp.ui.chatting.common.DatePatternUtils;
import cn.lantavik.bmp.ui.chatting.common.IMFileManager;
import cn.lantavik.bmp.ui.chatting.common.Util;
import cn.lantavik.bmp.utils.CommonUtils;
import cn.lantavik.bmp.utils.Tools;

import org.json.JSONObject;

/**
 * Holds no per-message state: each handler builds fresh MemberInfo, NewMsg and MsgTopic objects,
 * so the only shared data lives in the DAOs, BmpCSDataManger and the app context.
 */
public class ChatMsgManger {

	/**
	 * Lazily created single instance handed out by getInstance.
	 */
	private static ChatMsgManger sInstance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ChatMsgManger getInstance() {
		if (sInstance == null) {
			sInstance = new ChatMsgManger();
		}
		return sInstance;
	}



	/**
	 * 接收消息分发
	 * @param msgData
	 */
	public void msgDataProcess(MessageData msgData){
		// A null payload is ignored: no handler runs and nothing is stored or broadcast.
		if(msgData != null){
			DLog.i("yunmsg", "-------->msgDataProcess PushType " + msgData.getPushType());
			// Push type 1 is text, 2 an image and 3 voice. Any other value matches no case, so the
			// message is neither stored nor broadcast.
			switch (msgData.getPushType()){
			case 1:
				processTextMessage(msgData);
				break;

			case 2:
				processImageMessage(msgData);
				break;

			case 3:
				processVoiceMessage(msgData);
				break;
			}
		}
	}


	/**
	 * 发送消息分发
	 */
	public void sendDataProcess(MessageData msgData){
		if (msgData != null) {
			// Dispatch here keys on the message type rather than the push type. Type 1 goes to
			// processttextMessage and 7 to processImgAndTextMessage, and both store the message
			// under the fixed topic "ddjun". Other types are ignored.
			switch (msgData.getMsgType()) {
			case 1: // 文本
				processttextMessage(msgData);
				break;

			case 7: // 图文
				processImgAndTextMessage(msgData);
				break;
			}
		}
	}


	/**
	 * 处理文本消息
	 * @param msgData
	 */
	public void processTextMessage(MessageData msgData){
		if(msgData != null){
			//isMember
			String isMember = msgData.getIsMember();
			// Normalises the flag to exactly "Y" or "N". The comparison is case-sensitive, so
			// null, "", "y" or any other value becomes "N".
			if(isMember != null && "Y".equals(isMember)){
				isMember = "Y";
			}else{
				isMember = "N";
			}

			String dynamicDate = msgData.getDynamicDate();
			// When the payload carries no date, the current date from DatePatternUtils is used
			// instead, and that one value feeds both the member's last action date and the message
			// timestamp.
			if(Tools.isEmpty(dynamicDate)){
				dynamicDate = DatePatternUtils.getDate();
			}

			// The stored member is read before the upsert below because the upsert writes
			// HaveAction "Y", and the old value is needed to detect the member's first action.
			MemberInfo old = MemberInfoDao.getInstance(BMPAppManager.getContext()).getMemberByCustId(BMPAppManager.getLoginId(), msgData.getCustId());
			String action = old == null ? "N" : old.getHaveAction(); // 本地还没有的客户按无活跃处理

			//存储网友
			MemberInfo member = new MemberInfo();
			// Every field not taken from the payload is set to null here, and memberType to -1.
			// Whether that clears stored columns or leaves them as they are depends on
			// MemberInfoDao.updateOrInsert.
			member.setLoginId(BMPAppManager.getLoginId());
			member.setOpenId(msgData.getOpenId());
			member.setOrgId(msgData.getOrgId());
			member.setCustId(msgData.getCustId());
			member.setCustName(msgData.getCustName());
			member.setWxNiceName(msgData.getWxNickName());
			member.setIsMember(isMember);
			member.setImgUrl(msgData.getAvatar());
			// HaveAction is set to "Y" for every received message, and this is the value the
			// first-action check further down compares against.
			member.setHaveAction("Y");
			member.setFollowStatus(null);
			member.setAttentionDate(null);
			member.setScanDate(null);
			member.setLastActionDate(dynamicDate);
			member.setMessageCount(null);
			member.setDynamicCount(null);
			member.setPhone(null);
			member.setCustRelationsId(null);
			member.setIsImportant(null);
			member.setRemark(null);
			member.setMemberType(-1);
			member.setIsFans(null);


			MemberInfoDao.getInstance(BMPAppManager.getContext()).updateOrInsert(member);
			DLog.i("yunmsg", "-------->processTextMessage 存储 MemberInfo");
			//isRead
			boolean isChat = BmpCSDataManger.getInstance().getChatStatus();
			String topicid = BmpCSDataManger.getInstance().getChatTopicId();

			String isRead = "0";
			// The message counts as read only when a chat screen is open and its topic id equals
			// the sender's custId. For example, with topic "c42" open, a message from "c42" gets
			// "1" and one from "c7" gets "0". getCustId() is dereferenced here, so custId must not
			// be null.
			if(isChat && msgData.getCustId().equals(topicid)){
				isRead = "1";
			}

			//类型
			String msgType = "T";

			// TopicId, memberId and sender all take the customer's custId, so messages from one
			// customer share one topic.
			NewMsg msg = new NewMsg();
			msg.setTopicId(msgData.getCustId());
			msg.setMsgType(msgType);
			msg.setMemberId(msgData.getCustId());// 接收方id（custId）
			msg.setHeadImageUrl(msgData.getAvatar());// 头像
			msg.setLoginId(BMPAppManager.getLoginId());// 登陆id
			msg.setMsgFlow("ohter");
			msg.setMediaPath(null);// mediaPath
			msg.setName(msgData.getCustName());// 名称
			msg.setSender(msgData.getCustId());//发送方
			msg.setText(msgData.getDescription());// description
			msg.setMediaSize(null);// mediaSize
			msg.setStatus("1");
			msg.setIsRead(isRead); // 消息未读状态
			msg.setTimestamp(dynamicDate);// 时间戳
			// The id is the current epoch time in milliseconds, written as a decimal string.
			msg.setMsgId(System.currentTimeMillis()+""); //id

			//存 topic
			MsgTopic topic = new MsgTopic();
			// The topic's sender is the logged-in saler id, not the customer, while memberId links
			// the topic back to the customer.
			topic.setMemberId(msg.getMemberId());
			topic.setSender(BMPAppManager.getSalerId());
			topic.setLoginId(msg.getLoginId());// 登陆id
			topic.setLastMsgType(msg.getMsgType());
			topic.setHeadImageUrl(msg.getHeadImageUrl());
			// The topic title uses the customer name and falls back to the WeChat nickname when the
			// name is empty.
			topic.setTopicName(TextUtils.isEmpty(msg.getName())?msgData.getWxNickName():msg.getName());
			topic.setLastMsg(msg.getText());
			// Notification with voice or vibration is raised only while the app is not in the
			// foreground. Its text is the topic preview, which for text is the raw message body.
			if(!CommonUtils.isAppOnForeground()){
				AppNotifyMgr.getInstance(BMPAppManager.getContext()).showNotificationWithVoiceOrVibrate(topic.getLastMsg());
			}
			topic.setLastMsgFlow(msg.getMsgFlow());
			topic.setLastTime(msg.getTimestamp());// 消息时间
			MsgTopicDao topicDao = MsgTopicDao.getInstance(BMPAppManager.getContext());
			// The topic is upserted before the message, and both are written before any broadcast,
			// so a receiver that queries the database after a broadcast finds the new rows.
			topicDao.updateOrInsert(topic);
			DLog.i("yunmsg", "-------->processTextMessage 存储 MsgTopic");
			NewMsgDao msgDao = NewMsgDao.getInstance(BMPAppManager.getContext());
			msgDao.updateOrInsert(msg);
			DLog.i("yunmsg", "-------->processTextMessage 存储 NewMsg");

			// This block fires only on the first action by a member who previously had HaveAction
			// "N" or was not stored yet. It refreshes the member list and the unread event count.
			if("N".equals(action) && member.getHaveAction().equals("Y")){
				Intent intent=new Intent("cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
				BMPAppManager.getContext().sendBroadcast(intent);
				// The event unread total comes from NewDynamicDao, not NewMsgDao, and travels as a
				// long in EXTRA_EVENT_UNREAD.
				long count = NewDynamicDao.getInstance(BMPAppManager.getContext()).getAllUnReadCount(BMPAppManager.getLoginId());

				Intent result = new Intent("cn.lantavik.bmp.ACTION_EVENT_UNREAD_COUNT_UPDATE");
				result.putExtra("EXTRA_EVENT_UNREAD",count);
				BMPAppManager.getContext().sendBroadcast(result);
			}

			//更新聊天面板
			Intent intent=new Intent("cn.lantavik.bmp.ACTION_MSG_UPDATE");
			intent.putExtra("KEY_NOEVENT_MSG", msg);
			BMPAppManager.getContext().sendBroadcast(intent);

			Intent intent2=new Intent("cn.lantavik.bmp.ACTION_MSG_TOPIC_UPDATE");
			BMPAppManager.getContext().sendBroadcast(intent2);

			// The unread total is queried after the message row is written, so it reflects the row
			// just stored.
			long msgunreadcount = NewMsgDao.getInstance(BMPAppManager.getContext()).getAllUnReadCount(BMPAppManager.getLoginId());
			// 更新消息数量
			Intent result = new Intent("cn.lantavik.bmp.ACTION_MSG_UNREAD_COUNT_UPDATE");
			result.putExtra("EXTRA_MSG_UNREAD", msgunreadcount);
			BMPAppManager.getContext().sendBroadcast(result);

			DLog.i("yunmsg", "-------->processTextMessage 发送文本更新广播");
		}
	}



	/**
	 * 处理图片消息
	 * @param msgData
	 */
	public void processImageMessage(MessageData msgData){

		// The description carries the image URL, which is both stored as text and passed to
		// downloadFile. A payload without one is dropped before anything is saved.
		if(msgData != null && msgData.getDescription() != null){

			//isMember
			String isMember = msgData.getIsMember();
			if(isMember != null && "Y".equals(isMember)){
				isMember = "Y";
			}else{
				isMember = "N";
			}

			String dynamicDate = msgData.getDynamicDate();
			if(Tools.isEmpty(dynamicDate)){
				dynamicDate = DatePatternUtils.getDate();
			}

			// As in the text handler, the stored HaveAction is read before the upsert overwrites
			// it with "Y".
			MemberInfo old = MemberInfoDao.getInstance(BMPAppManager.getContext()).getMemberByCustId(BMPAppManager.getLoginId(), msgData.getCustId());
			String action = old == null ? "N" : old.getHaveAction(); // 本地还没有的客户按无活跃处理

			//存储网友
			MemberInfo member = new MemberInfo();
			member.setLoginId(BMPAppManager.getLoginId());
			member.setOpenId(msgData.getOpenId());
			member.setOrgId(msgData.getOrgId());
			member.setCustId(msgData.getCustId());
			member.setCustName(msgData.getCustName());
			member.setWxNiceName(msgData.getWxNickName());
			member.setIsMember(isMember);
			member.setImgUrl(msgData.getAvatar());
			member.setHaveAction("Y");
			member.setFollowStatus(null);
			member.setAttentionDate(null);
			member.setScanDate(null);
			member.setLastActionDate(dynamicDate);
			member.setMessageCount(null);
			member.setDynamicCount(null);
			member.setPhone(null);
			member.setCustRelationsId(null);
			member.setIsImportant(null);
			member.setRemark(null);
			member.setMemberType(-1);
			member.setIsFans(null);

			MemberInfoDao.getInstance(BMPAppManager.getContext()).updateOrInsert(member);
			DLog.i("yunmsg", "-------->processImageMessage 存储 MemberInfo");

			// The URL is kept for the download call, which runs only after the message and topic
			// are saved.
			String imgUrl = msgData.getDescription();

			//isRead
			boolean isChat = BmpCSDataManger.getInstance().getChatStatus();
			String topicid = BmpCSDataManger.getInstance().getChatTopicId();

			String isRead = "0";
			// Same read rule as for text: the message is read only when the open chat topic equals
			// this custId.
			if(isChat && msgData.getCustId().equals(topicid)){
				isRead = "1";
			}
			// "I" marks an image message. downloadFile passes this value through Util.getMediaType
			// to choose the media type of the request.
			String msgType = "I";

			NewMsg msg = new NewMsg();
			msg.setTopicId(msgData.getCustId());
			msg.setMsgType(msgType);
			msg.setMemberId(msgData.getCustId());// 接收方id（custId）
			msg.setHeadImageUrl(msgData.getAvatar());// 头像
			msg.setLoginId(BMPAppManager.getLoginId());// 登陆id
			msg.setMsgFlow("ohter");
			msg.setMediaPath(null);// mediaPath
			msg.setName(msgData.getCustName());// 名称
			msg.setSender(msgData.getCustId());//发送方
			// The text column holds the remote image URL. The download callback later fills
			// mediaPath but leaves this text as it is.
			msg.setText(msgData.getDescription());// description
			msg.setMediaSize(null);// mediaSize
			msg.setStatus("1");
			msg.setIsRead(isRead); // 消息未读状态
			msg.setTimestamp(dynamicDate);// 时间戳
			msg.setMsgId(System.currentTimeMillis()+""); //id

			//存 topic
			MsgTopic topic = new MsgTopic();
			topic.setMemberId(msg.getMemberId());
			topic.setSender(BMPAppManager.getSalerId());
			topic.setLoginId(msg.getLoginId());// 登陆id
			topic.setLastMsgType(msg.getMsgType());
			topic.setHeadImageUrl(msg.getHeadImageUrl());
			topic.setTopicName(TextUtils.isEmpty(msg.getName())?msgData.getWxNickName():msg.getName());
			// The preview shown in the topic list and in any notification is the fixed label
			// "[图片]" rather than the URL.
			topic.setLastMsg("[图片]");
			topic.setLastMsgFlow(msg.getMsgFlow());
			topic.setLastTime(msg.getTimestamp());// 消息时间
			if(!CommonUtils.isAppOnForeground()){
				AppNotifyMgr.getInstance(BMPAppManager.getContext()).showNotificationWithVoiceOrVibrate(topic.getLastMsg());
			}
			MsgTopicDao topicDao = MsgTopicDao.getInstance(BMPAppManager.getContext());
			topicDao.updateOrInsert(topic);
			DLog.i("yunmsg", "-------->processImageMessage 存储 MsgTopic");

			NewMsgDao msgDao = NewMsgDao.getInstance(BMPAppManager.getContext());
			msgDao.updateOrInsert(msg);
			DLog.i("yunmsg", "-------->processImageMessage 存储 NewMsg ");

			// The message is saved above without a media path, before the download starts. When the
			// download callback runs, it saves the same object again with the local path filled in.
			downloadFile(msg, imgUrl);
			DLog.i("yunmsg", "-------->processImageMessage 开始下载图片");

			// Same first-action check as in the text handler: it runs only when the stored
			// HaveAction was "N" or no member was stored.
			if("N".equals(action) && member.getHaveAction().equals("Y")){
				Intent intent=new Intent("cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
				BMPAppManager.getContext().sendBroadcast(intent);

				long count = NewDynamicDao.getInstance(BMPAppManager.getContext()).getAllUnReadCount(BMPAppManager.getLoginId());
				// 更新消息数量
				Intent result = new Intent("cn.lantavik.bmp.ACTION_EVENT_UNREAD_COUNT_UPDATE");
				result.putExtra("EXTRA_EVENT_UNREAD",count);
				BMPAppManager.getContext().sendBroadcast(result);
			}

			//更新聊天面板
			Intent intent = new Intent("cn.lantavik.bmp.ACTION_MSG_UPDATE");
			intent.putExtra("KEY_NOEVENT_MSG", msg);
			BMPAppManager.getContext().sendBroadcast(intent);

			Intent intent2=new Intent("cn.lantavik.bmp.ACTION_MSG_TOPIC_UPDATE");
			BMPAppManager.getContext().sendBroadcast(intent2);

			long msgunreadcount = NewMsgDao.getInstance(BMPAppManager.getContext()).getAllUnReadCount(BMPAppManager.getLoginId());
			// 更新消息数量
			Intent result = new Intent("cn.lantavik.bmp.ACTION_MSG_UNREAD_COUNT_UPDATE");
			result.putExtra("EXTRA_MSG_UNREAD", msgunreadcount);
			BMPAppManager.getContext().sendBroadcast(result);

			DLog.i("yunmsg", "-------->processImageMessage 发送图片更新广播");
		}

	}


	/**
	 * 处理发图片+文字
	 * @param msgData
	 */
	public void processImgAndTextMessage(MessageData msgData){
		// Stores the payload under the fixed custId and topic "ddjun" instead of a customer id,
		// with IsFans "Y" and the name taken from getName() rather than getCustName().
		if(msgData != null){
			MemberInfo member = new MemberInfo();
			member.setLoginId(BMPAppManager.getLoginId());
			member.setOpenId(msgData.getOpenId());
			member.setOrgId(msgData.getOrgId());
			member.setCustId("ddjun");
			member.setCustName(msgData.getName());
			member.setWxNiceName(null);
			member.setIsMember(null);
			member.setImgUrl(msgData.getAvatar());
			member.setHaveAction("Y");
			member.setFollowStatus(null);
			member.setAttentionDate(null);
			member.setScanDate(null);
			// The date comes straight from getMsgDate() with no fallback, unlike the receive
			// handlers, which substitute the current date when it is empty.
			member.setLastActionDate(msgData.getMsgDate());
			member.setMessageCount(null);
			member.setDynamicCount(null);
			member.setPhone(null);
			member.setCustRelationsId(null);
			member.setIsImportant(null);
			member.setRemark(null);
			member.setMemberType(-1);
			member.setIsFans("Y");
			MemberInfoDao.getInstance(BMPAppManager.getContext()).updateOrInsert(member);
			DLog.i("yunmsg", "-------->processImageMessage 存储 MemberInfo");
			
			// The cover image URL is what downloadFile fetches; the linked article is kept
			// separately through originalUrl.
			String imgUrl =  msgData.getCoverUrl();

			//isRead
			boolean isChat = BmpCSDataManger.getInstance().getChatStatus();
			// 店店君的聊天界面打开时已读
			String isRead = isChat && "ddjun".equals(BmpCSDataManger.getInstance().getChatTopicId()) ?"1" : "0";

			NewMsg msg = new NewMsg();
			msg.setTopicId("ddjun");
			// "G" is the type for this image and text card. Title, digest, coverUrl and
			// originalUrl are filled only in this handler.
			msg.setMsgType("G");
			msg.setMemberId("ddjun");// 接收方id（custId）
			msg.setHeadImageUrl(msgData.getAvatar());// 头像
			msg.setLoginId(BMPAppManager.getLoginId());// 登陆id
			msg.setMsgFlow("ohter");
			msg.setMediaPath(null);// mediaPath
			msg.setCoverUrl(msgData.getCoverUrl());
			// The name is taken from the member built above, so the message name and the topic
			// name both equal msgData.getName().
			msg.setName(member.getCustName());// 名称
			msg.setNickName(null);
			msg.setDigest(msgData.getDigest());
			// Sender is null here, whereas the receive handlers use the customer's custId.
			msg.setSender(null);//发送方
			msg.setText(msgData.getContent());
			msg.setMediaSize(null);// mediaSize
			msg.setOriginalUrl(msgData.getOriginalUrl());
			msg.setStatus("1");
			msg.setIsRead(isRead); // 消息未读状态
			msg.setTimestamp(msgData.getMsgDate());// 时间戳
			msg.setMsgId(System.currentTimeMillis()+""); //id
			msg.setTrackTime(null);
			msg.setTitle(msgData.getTitle());


			//存 topic
			MsgTopic topic = new MsgTopic();
			topic.setMemberId(msg.getMemberId());
			topic.setSender(BMPAppManager.getSalerId());
			topic.setLoginId(msg.getLoginId());// 登陆id
			topic.setLastMsgType(msg.getMsgType());
			topic.setHeadImageUrl(msg.getHeadImageUrl());
			topic.setTopicName(msg.getName());
			// The preview is the label "[图文]" followed by the title. For example, a title "Spring
			// sale" gives "[图文]Spring sale".
			topic.setLastMsg("[图文]" + msg.getTitle());
			topic.setLastMsgFlow(msg.getMsgFlow());
			topic.setLastTime(msg.getTimestamp());// 消息时间
			if(!CommonUtils.isAppOnForeground()){
				AppNotifyMgr.getInstance(BMPAppManager.getContext()).showNotificationWithVoiceOrVibrate(topic.getLastMsg());
			}
			MsgTopicDao topicDao = MsgTopicDao.getInstance(BMPAppManager.getContext());
			topicDao.updateOrInsert(topic);
			DLog.i("yunmsg", "-------->processImageMessage 存储 MsgTopic");
			NewMsgDao msgDao = NewMsgDao.getInstance(BMPAppManager.getContext());
			msgDao.updateOrInsert(msg);
			DLog.i("yunmsg", "-------->processImageMessage 存储 NewMsg ");

			downloadFile(msg, imgUrl);
			DLog.i("yunmsg", "-------->processImageMessage 开始下载图片");

			//更新聊天面板
			Intent intent = new Intent("KEY_MSG_TW");
			intent.putExtra("KEY_MSG_TW_CON",msg);
			BMPAppManager.getContext().sendBroadcast(intent);

			Intent intent2=new Intent("cn.lantavik.bmp.ACTION_MSG_TOPIC_UPDATE");
			BMPAppManager.getContext().sendBroadcast(intent2);

			long msgunreadcount = NewMsgDao.getInstance(BMPAppManager.getContext()).getAllUnReadCount(BMPAppManager.getLoginId());
			// 更新消息数量
			Intent result = new Intent("cn.lantavik.bmp.ACTION_MSG_UNREAD_COUNT_UPDATE");
			result.putExtra("EXTRA_MSG_UNREAD", msgunreadcount);
			BMPAppManager.getContext().sendBroadcast(result);

			DLog.i("yunmsg", "-------->processImageMessage 发送图片更新广播");
		}
	}


	/**
	 * 处理发文字
	 * @param msgData
	 */
	public void processttextMessage(MessageData msgData){
		// Follows processImgAndTextMessage for plain text: the same "ddjun" member and topic, but
		// type "T", with cover, digest, title and originalUrl set to null.
		if(msgData != null){
			MemberInfo member = new MemberInfo();
			member.setLoginId(BMPAppManager.getLoginId());
			member.setOpenId(msgData.getOpenId());
			member.setOrgId(msgData.getOrgId());
			member.setCustId("ddjun");
			member.setCustName(msgData.getName());
			member.setWxNiceName(null);
			member.setIsMember(null);
			member.setImgUrl(msgData.getAvatar());
			member.setHaveAction("Y");
			member.setFollowStatus(null);
			member.setAttentionDate(null);
			member.setScanDate(null);
			member.setLastActionDate(msgData.getMsgDate());
			member.setMessageCount(null);
			member.setDynamicCount(null);
			member.setPhone(null);
			member.setCustRelationsId(null);
			member.setIsImportant(null);
			member.setRemark(null);
			member.setMemberType(-1);
			member.setIsFans("Y");
			MemberInfoDao.getInstance(BMPAppManager.getContext()).updateOrInsert(member);
			DLog.i("yunmsg", "-------->processImageMessage 存储 MemberInfo");

			String imgUrl =  msgData.getCoverUrl();

			//isRead
			boolean isChat = BmpCSDataManger.getInstance().getChatStatus();
			// 店店君的聊天界面打开时已读
			String isRead = isChat && "ddjun".equals(BmpCSDataManger.getInstance().getChatTopicId()) ?"1" : "0";

			NewMsg msg = new NewMsg();
			msg.setTopicId("ddjun");
			msg.setMsgType("T");
			msg.setMemberId("ddjun");// 接收方id（custId）
			msg.setHeadImageUrl(msgData.getAvatar());// 头像
			msg.setLoginId(BMPAppManager.getLoginId());// 登陆id
			msg.setMsgFlow("ohter");
			msg.setMediaPath(null);// mediaPath
			msg.setCoverUrl(null);
			msg.setName(member.getCustName());// 名称
			msg.setNickName(null);
			msg.setDigest(null);
			msg.setSender(null);//发送方
			msg.setText(msgData.getContent());
			msg.setMediaSize(null);// mediaSize
			msg.setOriginalUrl(null);
			msg.setStatus("1");
			msg.setIsRead(isRead); // 消息未读状态
			msg.setTimestamp(msgData.getMsgDate());// 时间戳
			msg.setMsgId(System.currentTimeMillis()+""); //id
			msg.setTrackTime(null);
			msg.setTitle(null);


			//存 topic
			MsgTopic topic = new MsgTopic();
			topic.setMemberId(msg.getMemberId());
			topic.setSender(BMPAppManager.getSalerId());
			topic.setLoginId(msg.getLoginId());// 登陆id
			topic.setLastMsgType(msg.getMsgType());
			topic.setHeadImageUrl(msg.getHeadImageUrl());
			topic.setTopicName(msg.getName());
			// The topic preview and any notification text are the message text itself.
			topic.setLastMsg(msg.getText());
			topic.setLastMsgFlow(msg.getMsgFlow());
			topic.setLastTime(msg.getTimestamp());// 消息时间
			if(!CommonUtils.isAppOnForeground()){
				AppNotifyMgr.getInstance(BMPAppManager.getContext()).showNotificationWithVoiceOrVibrate(topic.getLastMsg());
			}
			MsgTopicDao topicDao = MsgTopicDao.getInstance(BMPAppManager.getContext());
			topicDao.updateOrInsert(topic);
			DLog.i("yunmsg", "-------->processImageMessage 存储 MsgTopic");
			NewMsgDao msgDao = NewMsgDao.getInstance(BMPAppManager.getContext());
			msgDao.updateOrInsert(msg);
			DLog.i("yunmsg", "-------->processImageMessage 存储 NewMsg ");

			downloadFile(msg, imgUrl);
			DLog.i("yunmsg", "-------->processImageMessage 开始下载图片");

			//更新聊天面板
			Intent intent = new Intent("cn.lantavik.bmp.ACTION_MSG_UPDATE");
			intent.putExtra("KEY_NOEVENT_MSG", msg);
			BMPAppManager.getContext().sendBroadcast(intent);

			Intent intent2=new Intent("cn.lantavik.bmp.ACTION_MSG_TOPIC_UPDATE");
			BMPAppManager.getContext().sendBroadcast(intent2);

			long msgunreadcount = NewMsgDao.getInstance(BMPAppManager.getContext()).getAllUnReadCount(BMPAppManager.getLoginId());
			// 更新消息数量
			Intent result = new Intent("cn.lantavik.bmp.ACTION_MSG_UNREAD_COUNT_UPDATE");
			result.putExtra("EXTRA_MSG_UNREAD", msgunreadcount);
			BMPAppManager.getContext().sendBroadcast(result);

			DLog.i("yunmsg", "-------->processTextMessage 发送文本更新广播");
		}
	}



	/**
	 * 处理语音消息
	 * @param msgData
	 */
	public void processVoiceMessage(MessageData msgData){
		// As with images, the description holds the voice file URL, and a payload without one is
		// ignored.
		if(msgData != null && msgData.getDescription() != null){
			DLog.i("yunmsg", "-------->processVoiceMessage msgData:" + msgData);
			
			//isMember
			String isMember = msgData.getIsMember();
			if(isMember != null && "Y".equals(isMember)){
				isMember = "Y";
			}else{
				isMember = "N";
			}
			
			// Here the old member is read before the date is resolved. The order is free, since
			// neither step uses the other's result, but the read must still come before the
			// upsert.
			MemberInfo old = MemberInfoDao.getInstance(BMPAppManager.getContext()).getMemberByCustId(BMPAppManager.getLoginId(), msgData.getCustId());
			String action = old == null ? "N" : old.getHaveAction(); // 本地还没有的客户按无活跃处理

			String dynamicDate = msgData.getDynamicDate();
			if(Tools.isEmpty(dynamicDate)){
				dynamicDate = DatePatternUtils.getDate();
			}

			//更新网友
			MemberInfo member = new MemberInfo();
			member.setLoginId(BMPAppManager.getLoginId());
			member.setOpenId(msgData.getOpenId());
			member.setOrgId(msgData.getOrgId());
			member.setCustId(msgData.getCustId());
			member.setCustName(msgData.getCustName());
			member.setWxNiceName(msgData.getWxNickName());
			member.setIsMember(isMember);
			member.setImgUrl(msgData.getAvatar());
			member.setHaveAction("Y");
			member.setFollowStatus(null);
			member.setAttentionDate(null);
			member.setScanDate(null);
			member.setLastActionDate(dynamicDate);
			member.setMessageCount(null);
			member.setDynamicCount(null);
			member.setPhone(null);
			member.setCustRelationsId(null);
			member.setIsImportant(null);
			member.setRemark(null);
			member.setMemberType(-1);
			member.setIsFans(null);


			MemberInfoDao.getInstance(BMPAppManager.getContext()).updateOrInsert(member);
			DLog.i("yunmsg", "-------->processVoiceMessage 存储 MemberInfo");

			String voiceUrl = msgData.getDescription();

			//isRead 在聊天界面默认就已读
			boolean isChat = BmpCSDataManger.getInstance().getChatStatus();
			String topicid = BmpCSDataManger.getInstance().getChatTopicId();

			String isRead = "0";
			if(isChat && msgData.getCustId().equals(topicid)){
				isRead = "1";
			}
			// "A" marks audio. The download callback checks for this exact value to compute a
			// duration.
			String newType = "A";

			NewMsg msg = new NewMsg();
			msg.setTopicId(msgData.getCustId());
			msg.setMsgType(newType);
			msg.setMemberId(msgData.getCustId());// 接收方id（custId）
			msg.setHeadImageUrl(msgData.getAvatar());// 头像
			msg.setLoginId(BMPAppManager.getLoginId());// 登陆id
			msg.setMsgFlow("ohter");
			msg.setMediaPath(null);// mediaPath
			msg.setName(msgData.getCustName());// 名称
			msg.setSender(msgData.getCustId());//发送方
			msg.setText(msgData.getDescription());// description
			msg.setMediaSize(null);// mediaSize
			msg.setStatus("1");
			msg.setIsRead(isRead); // 消息未读状态
			msg.setTimestamp(dynamicDate);// 时间戳
			msg.setMsgId(System.currentTimeMillis()+""); //id

			//存 topic
			MsgTopic topic = new MsgTopic();
			topic.setMemberId(msg.getMemberId());
			topic.setSender(BMPAppManager.getSalerId());
			topic.setLoginId(msg.getLoginId());// 登陆id
			topic.setLastMsgType(msg.getMsgType());
			topic.setHeadImageUrl(msg.getHeadImageUrl());
			topic.setTopicName(TextUtils.isEmpty(msg.getName())?msgData.getWxNickName():msg.getName());
			// The preview and notification text is the fixed label "[语音]".
			topic.setLastMsg("[语音]");
			topic.setLastMsgFlow(msg.getMsgFlow());
			topic.setLastTime(msg.getTimestamp());// 消息时间
			if(!CommonUtils.isAppOnForeground()){
				AppNotifyMgr.getInstance(BMPAppManager.getContext()).showNotificationWithVoiceOrVibrate(topic.getLastMsg());
			}
			MsgTopicDao topicDao = MsgTopicDao.getInstance(BMPAppManager.getContext());
			topicDao.updateOrInsert(topic);
			DLog.i("yunmsg", "-------->processVoiceMessage 存储 MsgTopic");
			NewMsgDao msgDao = NewMsgDao.getInstance(BMPAppManager.getContext());
			msgDao.updateOrInsert(msg);
			DLog.i("yunmsg", "-------->processVoiceMessage 存储 NewMsg ");

			downloadFile(msg, voiceUrl);
			DLog.i("yunmsg", "-------->processVoiceMessage 开始下载语音");

			if("N".equals(action) && member.getHaveAction().equals("Y")){
				Intent intent=new Intent("cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
				BMPAppManager.getContext().sendBroadcast(intent);

				long count = NewDynamicDao.getInstance(BMPAppManager.getContext()).getAllUnReadCount(BMPAppManager.getLoginId());
				// 更新消息数量
				Intent result = new Intent("cn.lantavik.bmp.ACTION_EVENT_UNREAD_COUNT_UPDATE");
				result.putExtra("EXTRA_EVENT_UNREAD",count);
				BMPAppManager.getContext().sendBroadcast(result);
			}

			//更新聊天面板
			Intent intent = new Intent("cn.lantavik.bmp.ACTION_MSG_UPDATE");
			intent.putExtra("KEY_NOEVENT_MSG", msg);
			BMPAppManager.getContext().sendBroadcast(intent);

			Intent intent2=new Intent("cn.lantavik.bmp.ACTION_MSG_TOPIC_UPDATE");
			BMPAppManager.getContext().sendBroadcast(intent2);

			long msgunreadcount = NewMsgDao.getInstance(BMPAppManager.getContext()).getAllUnReadCount(BMPAppManager.getLoginId());
			// 更新消息数量
			Intent result = new Intent("cn.lantavik.bmp.ACTION_MSG_UNREAD_COUNT_UPDATE");
			result.putExtra("EXTRA_MSG_UNREAD", msgunreadcount);
			BMPAppManager.getContext().sendBroadcast(result);

			DLog.i("yunmsg", "-------->processVoiceMessage 发送语音更新广播");
		}
	}




	/**
	 * 下载文件
	 * @param msg
	 * @param url
	 */
	private void downloadFile(final NewMsg msg,final String url){
		// msg and url are final because the anonymous callback below captures them and may use
		// them after this method returns.
		DLog.i("yunmsg", "-------->downloadFile msg:" + msg);
		DLog.i("yunmsg", "-------->downloadFile url:" + url);
		// msg.getMsgType() is dereferenced, so msg must not be null. In this class every caller
		// passes the message it has just built and saved.
		DLog.i("yunmsg", "-------->downloadFile type:" + msg.getMsgType());
		try {
			// The request carries a download key made from the current millisecond time, the
			// remote URL under mediaPath, and a media type derived from the message type by
			// Util.getMediaType.
			JSONObject downloadInfo = new JSONObject();
			downloadInfo.put("downloadKey", System.currentTimeMillis() + "");
			downloadInfo.put("mediaPath", url);
			downloadInfo.put("mediaType",Util.getMediaType(msg.getMsgType()));

			IMFileManager imFileManager = IMFileManager
					.getInstance(BMPAppManager.getContext());
			imFileManager.downLoad(downloadInfo, new IMFileManager.DownloadCallback() {

				@Override
				public void onFaild(String err) {
					// On failure the message is saved again unchanged, with mediaPath still null,
					// and broadcast so receivers get the final state without media.
					DLog.i("yunmsg", "-------->downloadFile 失败 err:" + err);
					NewMsgDao msgDao = NewMsgDao.getInstance(BMPAppManager.getContext());
					msgDao.updateOrInsert(msg);

					Intent intent=new Intent("cn.lantavik.bmp.ACTION_MSG_UPDATE");
					intent.putExtra("KEY_NOEVENT_MSG", msg);
					BMPAppManager.getContext().sendBroadcast(intent);
				}

				@Override
				public void downloadCallback(String filePath, long fileSize) {
					DLog.i("yunmsg", "-------->downloadFile 成功 filePath:" + filePath);

					// The local file path replaces the null mediaPath stored by the handler, and
					// the same object is then written again.
					msg.setMediaPath(filePath);
					// For voice messages only, mediaSize is set to the AMR duration from
					// Util.getAmrDuration, written as a string. Other types keep mediaSize null.
					if(msg.getMsgType().equals("A")){
						//设置音频时长
						msg.setMediaSize(String.valueOf(Util.getAmrDuration(filePath)));
					}
					NewMsgDao msgDao = NewMsgDao.getInstance(BMPAppManager.getContext());
					// Re-saving the same msg object, with the same msgId, lets updateOrInsert
					// replace the row the handler wrote instead of adding a second one, provided
					// msgId identifies the row.
					msgDao.updateOrInsert(msg);

					Intent intent=new Intent("cn.lantavik.bmp.ACTION_MSG_UPDATE");
					intent.putExtra("KEY_NOEVENT_MSG", msg);
					BMPAppManager.getContext().sendBroadcast(intent);

				}

			});
		} catch (Exception e) {
		}
	}


	/**
	 * Plays the notification sound and vibrates according to SettingModule. Nothing happens while
	 * message notifications are off; otherwise sound and vibration each depend on their own
	 * switch.
	 */
	public void startVoiceOrVibrate(){
		boolean switchMsgNotifyState = SettingModule.getSettingModule().getMessageNotifySwitchState();
		boolean switchVoiceState = SettingModule.getSettingModule().getNotifyVoiceSwitchState();
		boolean switchVibrateState = SettingModule.getSettingModule().getNotifyVibrateSwitchState();
		if(switchMsgNotifyState){
			if (switchVoiceState) {
				VoiceManager.getVoiceManager().playSound();
			}

			if (switchVibrateState) {
				// The vibration lasts 600 milliseconds.
				VibrateManager.getVibrateManager().vibrate(600L);
			}
		}
	}
}
