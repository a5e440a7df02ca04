package cn.lantavik.bmp.ui.chatting.bean;

/**
 * 推送消息的内容（云通讯消息 userData 的 json）
 * 客户发来的：pushType 1文本 2图片 3语音；店店君发来的：msgType 1文本 7图文
 */
public class MessageData {
	/** 客户消息类型 **/
	private int pushType;
	/** 店店君消息类型 **/
	private int msgType;
	/** 是否会员 Y/N **/
	private String isMember;
	/** 消息时间 **/
	private String dynamicDate;
	private String custId;
	private String openId;
	private String orgId;
	private String custName;
	private String wxNickName;
	/** 头像地址 **/
	private String avatar;
	/** 文本内容，图片、语音为文件地址 **/
	private String description;
	/** 店店君名称 **/
	private String name;
	/** 店店君消息时间 **/
	private String msgDate;
	/** 图文封面地址 **/
	private String coverUrl;
	/** 图文摘要 **/
	private String digest;
	private String content;
	/** 图文原文地址 **/
	private String originalUrl;
	private String title;

	public int getPushType() {
		return pushType;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getIsMember() {
		return isMember;
	}

	public String getDynamicDate() {
		return dynamicDate;
	}

	public String getCustId() {
		return custId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getCustName() {
		return custName;
	}

	public String getWxNickName() {
		return wxNickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public String getMsgDate() {
		return msgDate;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getDigest() {
		return digest;
	}

	public String getContent() {
		return content;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return "MessageData [pushType=" + pushType + ", msgType=" + msgType + ", custId=" + custId + ", custName="
				+ custName + ", description=" + description + ", name=" + name + ", msgDate=" + msgDate
				+ ", title=" + title + ", content=" + content + "]";
	}
}
