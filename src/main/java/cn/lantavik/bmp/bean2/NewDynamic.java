/*
 * Customer dynamic record for the t_dynamic table. DBUtil maps it to and from rows by matching
 * field names to column names, so renaming a field changes which column it reads and writes.
 */
package cn.lantavik.bmp.bean2;

/**
 * 客户动态（t_dynamic）
 */
public class NewDynamic {
	/** 主键 **/
	private String id;
	/** 动态ID **/
	private String dynamicId;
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
	/** 动态类型 **/
	private String eventType;
	/** 是否超过48小时 **/
	private String is48Hours;
	/** 是否已读(1:已读,0:未读) **/
	private String isRead;
	/** 动态内容 **/
	private String context;
	/** 是否重要 **/
	private String isImportant;
	/** 对象ID **/
	private String objId;
	/** 对象地址 **/
	private String objUrl;
	/** 轨迹时间 **/
	private String trackTime;

	/**
	 * The public no-argument constructor lets DBUtil.getObject create instances with
	 * Class.newInstance before filling their fields.
	 */
	public NewDynamic() {
	}

	/**
	 * id has a setter, yet DBUtil.getContentValues always skips a field named id, so it never
	 * reaches an insert or update.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(String dynamicId) {
		this.dynamicId = dynamicId;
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

	/**
	 * topicId, sender, name and nickName have setters but no getter; DBUtil still writes them
	 * because it reads fields directly.
	 */
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getIs48Hours() {
		return is48Hours;
	}

	public void setIs48Hours(String is48Hours) {
		this.is48Hours = is48Hours;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getIsImportant() {
		return isImportant;
	}

	public void setIsImportant(String isImportant) {
		this.isImportant = isImportant;
	}

	/**
	 * objId and trackTime have getters but no setter, so they get their values by reflection, as
	 * DBUtil.getObject does for each column.
	 */
	public String getObjId() {
		return objId;
	}

	public String getObjUrl() {
		return objUrl;
	}

	public void setObjUrl(String objUrl) {
		this.objUrl = objUrl;
	}

	public String getTrackTime() {
		return trackTime;
	}

}
