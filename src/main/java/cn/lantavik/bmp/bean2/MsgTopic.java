/*
 * Serializable bean for one conversation entry in a message list. It records which member the
 * entry concerns, the sales login and sender, the title and avatar, a summary of the last message,
 * a message count and two flags. The value constructor fills the login and sender from
 * BMPAppManager and the rest from its arguments. It leaves id, avatar, last message type and flow,
 * and the 48-hour flag null for the setters. No equals or hashCode is defined, so two topics are
 * equal only when they are the same object.
 */
package cn.lantavik.bmp.bean2;

import cn.lantavik.bmp.common.BMPAppManager;

import java.io.Serializable;

public class MsgTopic implements Serializable {

	/**
	 * Fixed serialization version; changing it stops previously serialized topics from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	/** 主键 **/
	public static final String _ID = "id";

	/** bmp_member_information表主键 **/
	public static final String _MEMBER_ID = "memberId";
	/** 销售ID **/
	public static final String _LOGIN_ID = "loginId";
	/** 销售ID **/
	public static final String _SENDER = "sender";
	/** 会话头 **/
	public static final String _TOPIC_NAME = "topicName";
	/** 头像地址 **/
	public static final String _HEAD_IMAGE_URL = "headImageUrl";
	/** 最后一条消息的类型 **/
	public static final String _LAST_MSG_TYPE = "lastMsgType";
	/** 最后一条消息 **/
	public static final String _LAST_MSG = "lastMsg";
	/** 最后一条消息时间 **/
	public static final String _LAST_TIME = "lastTime";
	/** 最后一条消息流向 **/
	public static final String _LAST_MSG_FLOW = "lastMsgFlow";
	/** 消息数量 **/
	public static final String _COUNT = "count";
	/** 是否超过48小时 **/
	public static final String _IS_48_HOURS = "is48Hours";
	/** 当前状态(0:粉丝,1:销售正式会员) **/
	public static final String _IS_MEMBER = "isMember";
	/**
	 * Like every other key here, this spells the name of its matching field.
	 */
	public static final String _HAVE_ACTION = "haveAction";
	/** 主键 **/
	private String id;

	/** bmp_member_information表主键 **/
	private String memberId;
	/** 销售ID **/
	private String loginId;
	/** 销售ID **/
	private String sender;
	/** 会话头 **/
	private String topicName;
	/** 头像地址 **/
	private String headImageUrl;
	/** 最后一条消息的类型 **/
	private String lastMsgType;
	/** 最后一条消息 **/
	private String lastMsg;
	/** 最后一条消息时间 **/
	private String lastTime;
	/** 最后一条消息流向 **/
	private String lastMsgFlow;
	/** 消息数量 **/
	private long count;
	/** 是否超过48小时 **/
	private String is48Hours;
	/** 当前状态(0:粉丝,1:销售正式会员) **/
	private String isMember;
	/**
	 * Copied unchanged from the constructor argument; this class fixes no allowed values for it.
	 */
	private String haveAction;

	/**
	 * Arguments are stored as given, with no null or range check; count is a long, so totals
	 * beyond the int range fit.
	 */
	public MsgTopic(String memberId, String topicName, String lastMsg, String lastTime,
			long count, String isMember,String haveAction) {
		// Both identity fields come from the app-wide manager at construction, so they reflect
		// whoever is logged in at that moment.
		this.loginId = BMPAppManager.getLoginId();
		this.sender = BMPAppManager.getSalerId();
		this.memberId = memberId;
		this.topicName = topicName;
		this.lastMsg = lastMsg;
		this.lastTime = lastTime;
		this.count = count;
		this.isMember = isMember;
		this.haveAction = haveAction;
	}

	/**
	 * Leaves every String field null and count 0, for filling through the setters.
	 */
	public MsgTopic() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTopicName() {
		return topicName;
	}
	
	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public String getLastMsgType() {
		return lastMsgType;
	}

	public void setLastMsgType(String lastMsgType) {
		this.lastMsgType = lastMsgType;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getLastMsgFlow() {
		return lastMsgFlow;
	}

	public void setLastMsgFlow(String lastMsgFlow) {
		this.lastMsgFlow = lastMsgFlow;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public String getIs48Hours() {
		return is48Hours;
	}

	public void setIs48Hours(String is48Hours) {
		this.is48Hours = is48Hours;
	}

	public String getIsMember() {
		return isMember;
	}

	public void setIsMember(String isMember) {
		this.isMember = isMember;
	}

	public String getHaveAction() {
		return haveAction;
	}

	public void setHaveAction(String haveAction) {
		this.haveAction = haveAction;
	}

}
