/*
 * Parcelable summary of a dynamic topic for one member. It holds the sender, topic name and head
 * image, the type, text and time of the last event, an event count, and string flags for
 * importance, membership, the 48-hour mark and whether action was taken. Instances come from the
 * full constructor, which stamps the current login and saler ids from BMPAppManager, or from
 * CREATOR, which rebuilds one field by field in the order writeToParcel wrote them.
 */
package cn.lantavik.bmp.bean2;

import android.os.Parcel;
import android.os.Parcelable;

import cn.lantavik.bmp.common.BMPAppManager;

/** 
 * 动态 实体
 * @ClassName:DynamicTopic
 * @des: 动态 实体
 */
public class DynamicTopic implements Parcelable {
	
	/**
	 * Each value spells its field's name exactly, e.g. _EVENT_TOPIC_NAME is "eventTopicName".
	 */
	public static final String _EVENT_TOPIC_NAME = "eventTopicName";
	public static final String _LAST_TIME = "lastTime";
	public static final String _IS_IMPORTANT = "isImportant";
	public static final String _HEAD_IMAGE_URL = "headImageUrl";
	public static final String _LAST_EVENT_TYPE = "lastEventType";
	public static final String _SENDER = "sender";
	public static final String _COUNT = "count";
	public static final String _MEMBER_ID = "memberId";
	public static final String _LAST_CONTEXT = "lastContext";
	public static final String _ID = "id";
	public static final String _HAVE_ACTION = "haveAction";
	public static final String _IS_MEMBER = "isMember";
	public static final String _IS_48_HOURS = "is48Hours";
	public static final String _LOGIN_ID = "loginId";
	
    // id 标识
	private String id;
	private String memberId;
	private String loginId;
	private String sender;
	private String eventTopicName;
	private String headImageUrl;
	private String lastEventType;//0 文字聊天  1 签到  2 外链点击
	private String lastContext;
	private String lastTime;
	private String isImportant;
    // 动态条数 标识
	private long count;
    // 是否超过48小时 标识
	private String is48Hours;
    // 是否是会员 标识 0表示非会员 1表示是会员
	private String isMember;
    // 跟进完动态之后，动态列表就把相应的谁谁谁解除提醒 标识
	private String haveAction;
	/**
	 * Leaves every field null or 0; CREATOR uses it so that loginId and sender come from the
	 * parcel rather than from BMPAppManager.
	 */
	public DynamicTopic(){}
	public DynamicTopic(String memberId,
	String eTopicName, String lastContext, String lastTime,
	long count,String isMember,
	String haveAction,String isImportant) {
		// Read at construction, so these two reflect whoever is logged in at that moment; id,
		// headImageUrl, lastEventType and is48Hours stay null.
		this.loginId = BMPAppManager.getLoginId();
		this.sender= BMPAppManager.getSalerId();
		this.memberId = memberId;
		this.eventTopicName = eTopicName;
		this.lastContext = lastContext;
		this.lastTime = lastTime;
		this.count = count;
		this.isMember = isMember;
		this.haveAction = haveAction;
		this.isImportant = isImportant;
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
	public String getEventTopicName() {
		return eventTopicName;
	}
	public void setEventTopicName(String eventTopicName) {
		this.eventTopicName = eventTopicName;
	}
	public String getHeadImageUrl() {
		return headImageUrl;
	}
	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}
	public String getLastEventType() {
		return lastEventType;
	}
	public void setLastEventType(String lastEventType) {
		this.lastEventType = lastEventType;
	}
	public String getLastContext() {
		return lastContext;
	}
	public void setLastContext(String lastContext) {
		this.lastContext = lastContext;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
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
	
	public String getIsImportant() {
		return isImportant;
	}
	public void setIsImportant(String isImportant) {
		this.isImportant = isImportant;
	}
	public static final Parcelable.Creator<DynamicTopic> CREATOR = new Parcelable.Creator<DynamicTopic>() {

		@Override
		public DynamicTopic createFromParcel(Parcel source) {
			
			// Reads in the same order writeToParcel writes: nine strings, the long count, then
			// four strings. Adding or moving a field on one side only shifts every later read and
			// corrupts the result.
			DynamicTopic bean = new DynamicTopic();
			
			bean.id = source.readString();
			bean.memberId = source.readString();
			bean.loginId = source.readString();
			bean.sender = source.readString();
			bean.eventTopicName = source.readString();
			bean.headImageUrl = source.readString();
			bean.lastEventType = source.readString();
			bean.lastContext = source.readString();
			bean.lastTime = source.readString();
			// count is the only long, so it must be read with readLong at exactly this point, or
			// every following field is misaligned.
			bean.count = source.readLong();
			bean.is48Hours = source.readString();
			bean.isMember = source.readString();
			bean.haveAction = source.readString();
			bean.isImportant = source.readString();
			
			return bean;
		}

		@Override
		public DynamicTopic[] newArray(int size) {
			return new DynamicTopic[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		
		// The flags argument i is ignored; fields are written in one fixed order that
		// createFromParcel mirrors.
		parcel.writeString(id);
		parcel.writeString(memberId);
		parcel.writeString(loginId);
		parcel.writeString(sender);
		parcel.writeString(eventTopicName);
		parcel.writeString(headImageUrl);
		parcel.writeString(lastEventType);
		parcel.writeString(lastContext);
		parcel.writeString(lastTime);
		parcel.writeLong(count);
		parcel.writeString(is48Hours);
		parcel.writeString(isMember);
		parcel.writeString(haveAction);
		parcel.writeString(isImportant);
	}
}
