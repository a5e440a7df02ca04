/*
 * Chat message record for the t_msg table that can also be passed between components as a
 * Parcelable. Two messages are equal when their msgId matches, whatever their other fields hold.
 * The same fields feed three paths: DBUtil reads and writes them by name, writeToParcel and
 * CREATOR copy all twenty-two strings in one fixed order, and the long constructor fills the
 * subset known when a message is composed locally.
 */
package cn.lantavik.bmp.bean2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 聊天消息（t_msg）
 */
public class NewMsg implements Parcelable {
	/** 主键 **/
	private String id;
	/** 消息ID **/
	private String msgId;
	/** 客户ID **/
	private String memberId;
	/** 销售ID **/
	private String loginId;
	/** 会话ID **/
	private String topicId;
	/** 发送者 **/
	private String sender;
	/** 名称 **/
	private String name;
	/** 昵称 **/
	private String nickName;
	/** 头像地址 **/
	private String headImageUrl;
	/** 时间 **/
	private String timestamp;
	/** 消息类型(T:文本,I:图片,A:语音,G:图文) **/
	private String msgType;
	/** 消息内容 **/
	private String text;
	/** 本地文件路径 **/
	private String mediaPath;
	/** 文件大小或语音时长 **/
	private String mediaSize;
	/** 消息流向(me:发出,ohter:收到) **/
	private String msgFlow;
	/** 是否已读(1:已读,0:未读) **/
	private String isRead;
	/** 发送状态(#:发送中,1:成功,0:失败) **/
	private String status;
	/** 轨迹时间 **/
	private String trackTime;
	/** 图文封面地址 **/
	private String coverUrl;
	/** 图文摘要 **/
	private String digest;
	/** 图文原文地址 **/
	private String originalUrl;
	/** 图文标题 **/
	private String title;

	/**
	 * Needed by DBUtil.getObject, which instantiates through Class.newInstance, and by CREATOR,
	 * which then sets every field directly.
	 */
	public NewMsg() {
	}

	/**
	 * Leaves id, msgId, sender, nickName, mediaPath, mediaSize, trackTime, coverUrl, digest,
	 * originalUrl and title null. DBUtil.getContentValues skips null fields, so saving such a
	 * message writes only the values given here.
	 */
	public NewMsg(String loginId, String memberId, String topicId, String headImageUrl, String name,
			String timestamp, String msgType, String text, String msgFlow, String isRead, String status) {
		this.loginId = loginId;
		this.memberId = memberId;
		this.topicId = topicId;
		this.headImageUrl = headImageUrl;
		this.name = name;
		this.timestamp = timestamp;
		this.msgType = msgType;
		this.text = text;
		this.msgFlow = msgFlow;
		this.isRead = isRead;
		this.status = status;
	}

	/** 消息以msgId区分 **/
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof NewMsg)) {
			return false;
		}
		// Compares msgId only, so a copy with a different status or text still equals the
		// original; two messages that both lack a msgId also compare equal.
		String other = ((NewMsg) o).msgId;
		return msgId == null ? other == null : msgId.equals(other);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the same msgId gives the same hash, and every null msgId hashes
		// to 0.
		return msgId == null ? 0 : msgId.hashCode();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the contract with createFromParcel: each readString must take the
		// field at the same position. Adding or moving a field means editing both lists
		// identically, or values shift into the wrong fields.
		dest.writeString(id);
		dest.writeString(msgId);
		dest.writeString(memberId);
		dest.writeString(loginId);
		dest.writeString(topicId);
		dest.writeString(sender);
		dest.writeString(name);
		dest.writeString(nickName);
		dest.writeString(headImageUrl);
		dest.writeString(timestamp);
		dest.writeString(msgType);
		dest.writeString(text);
		dest.writeString(mediaPath);
		dest.writeString(mediaSize);
		dest.writeString(msgFlow);
		dest.writeString(isRead);
		dest.writeString(status);
		dest.writeString(trackTime);
		dest.writeString(coverUrl);
		dest.writeString(digest);
		dest.writeString(originalUrl);
		dest.writeString(title);
	}

	/**
	 * Rebuilds a message by reading the strings back in writeToParcel's order; writeString and
	 * readString keep nulls, so an unset field arrives as null.
	 */
	public static final Parcelable.Creator<NewMsg> CREATOR = new Parcelable.Creator<NewMsg>() {
		@Override
		public NewMsg createFromParcel(Parcel source) {
			NewMsg msg = new NewMsg();
			msg.id = source.readString();
			msg.msgId = source.readString();
			msg.memberId = source.readString();
			msg.loginId = source.readString();
			msg.topicId = source.readString();
			msg.sender = source.readString();
			msg.name = source.readString();
			msg.nickName = source.readString();
			msg.headImageUrl = source.readString();
			msg.timestamp = source.readString();
			msg.msgType = source.readString();
			msg.text = source.readString();
			msg.mediaPath = source.readString();
			msg.mediaSize = source.readString();
			msg.msgFlow = source.readString();
			msg.isRead = source.readString();
			msg.status = source.readString();
			msg.trackTime = source.readString();
			msg.coverUrl = source.readString();
			msg.digest = source.readString();
			msg.originalUrl = source.readString();
			msg.title = source.readString();
			return msg;
		}

		@Override
		public NewMsg[] newArray(int size) {
			// Required by Parcelable.Creator for arrays; every slot starts null.
			return new NewMsg[size];
		}
	};

	public String getId() {
		return id;
	}

	/**
	 * DBUtil.getContentValues never writes the id field, so setting it does not change what is
	 * stored.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	/**
	 * msgId is the key for equals and hashCode; changing it while the message sits in a HashSet,
	 * or serves as a HashMap key, leaves it in the wrong bucket.
	 */
	public void setMsgId(String msgId) {
		this.msgId = msgId;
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

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getMediaSize() {
		return mediaSize;
	}

	public void setMediaSize(String mediaSize) {
		this.mediaSize = mediaSize;
	}

	public String getMsgFlow() {
		return msgFlow;
	}

	public void setMsgFlow(String msgFlow) {
		this.msgFlow = msgFlow;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTrackTime() {
		return trackTime;
	}

	public void setTrackTime(String trackTime) {
		this.trackTime = trackTime;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
