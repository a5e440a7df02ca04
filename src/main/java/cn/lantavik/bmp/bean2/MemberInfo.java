/*
 * Serializable bean for one customer record tied to the current sales login. It holds contact
 * details, follow-up and interaction counters, membership flags and timestamps, almost all as
 * strings. The static string constants repeat the name of every field except remark, so code can
 * refer to fields by key. The value constructors take loginId from BMPAppManager, copy
 * custRelationsId into custId and store createDate as scanDate. custId then decides equals and
 * hashCode, and showName picks a display name by falling back from the remark name to the real
 * name to the nickname.
 */
package cn.lantavik.bmp.bean2;

import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.utils.Tools;

import java.io.Serializable;

public class MemberInfo implements Serializable {
	/**
	 * Each key string equals its field's name, for example _CUST_REMARK is "custRemark", so a
	 * renamed field needs its constant renamed too.
	 */
	public static final String _ID = "id";
	public static final String _LOGIN_ID = "loginId";
	public static final String _OPEN_ID = "openId";
	public static final String _ORG_ID = "orgId";
	public static final String _CUST_ID = "custId";
	public static final String _CUST_NAME = "custName";
	public static final String _PHONE = "phone";
	public static final String _WX_NICE_NAME = "wxNiceName";
	public static final String _CUST_REMARK = "custRemark";
	public static final String _FOLLOW_STATUS = "followStatus";
	public static final String _IMG_URL = "imgUrl";
	public static final String _DYNAMIC_COUNT = "dynamicCount";
	public static final String _MESSAGE_COUNT = "messageCount";
	public static final String _ATTENTION_DATE = "attentionDate";
	public static final String _LAST_ACTION_DATE = "lastActionDate";
	public static final String _SCAN_DATE = "scanDate"; //扫码时间
	
	public static final String _IS_MEMBER = "isMember";
	public static final String _IS_IMPORTANT = "isImportant";
	public static final String _CUST_RELATIONS_ID = "custRelationsId";
	public static final String _HAVE_ACTION = "haveAction";
	
	/**
	 * 0首次到粉，1经销店开拓，2推荐关注
	 */
	public static final String _MEMBER_TYPE = "memberType";
	
	/**
	 * 1:微信粉丝；0:网站会员
	 */
	public static final String _IS_FANS = "isFans";
	/**
	 * 最近关注时间
	 */
	public static final String _MAJOR_TIME = "majorTime";
	/**
	 * Fixed version tag for Java serialization; changing it makes instances serialized under the
	 * old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/** 主键 **/
	private String id;
	/** 销售ID **/
	private String loginId;
	/** 微信ID **/
	private String openId;
	/** 经销商标识 **/
	private String orgId;
	/** 用户ID (openId为微信粉丝ID或者手机号为会员的CUST_ID) **/
	private String custId;
	/** 用户姓名 **/
	private String custName;
	/** 手机号 **/
	private String phone;
	/** 微信昵称 **/
	private String wxNiceName;
	/** 跟进状态 **/
	private String followStatus;
	/** 粉丝头像 **/
	private String imgUrl;
	/** 访问次数 **/
	private String dynamicCount;
	/** 留言次数 **/
	private String messageCount;
	/** 关注时间 **/
	private String attentionDate;
	/** 最后互动时间 **/
	private String lastActionDate;
	/** 备注名 **/
	private String custRemark;
	/** 当前状态(0:粉丝,1:销售正式会员) **/
	private String isMember;
	/** 是否为重点客户(1是,0否)(用于联系人标记重点客户) **/
	private String isImportant;
	/** 客户关系(会员)该值不空时表示是重点成员，该值为客户关系表的ID **/
	private String custRelationsId;
	/** 备注 **/
	private String remark;
	/**
	 * The eight-argument constructor sets this from its haveAction argument, but the
	 * seven-argument constructor that takes memberType sets it to the isImportant value.
	 */
	private String haveAction;
	/** 0首次到粉，1经销店开拓，2推荐关注 **/
	private int memberType;
	/**
	 * 1:微信粉丝；0:网站会员
	 */
	private String isFans;
	/** 扫码时间 */
	private String scanDate;
	/**
	 * 最近关注时间
	 */
	private String majorTime;
	
	/**
	 * Leaves every String field null and memberType 0, to be filled through the setters.
	 */
	public MemberInfo() {
	}
	

	/**
	 * 用于会员
	 * 
	 * @param custName
	 * @param phone
	 * @param createDate
	 * @param isMember
	 * @param isImportant
	 * @param custRelationsId
	 */
	public MemberInfo(String custName, String phone, String createDate,
			String isMember, String isImportant, String custRelationsId,String haveAction) {
		// Delegates with memberType 0; the int literal selects the eight-argument overload, since
		// a String parameter cannot take it.
		this(custName, phone, createDate, isMember, isImportant, custRelationsId,haveAction,0);
	}
	
	public MemberInfo(String custName, String phone, String createDate,
			String isMember, String isImportant, String custRelationsId,String haveAction,int memberType) {
		// The login is read once, at construction, so a bean built before the login changes keeps
		// the earlier value.
		this.loginId = BMPAppManager.getLoginId();
		this.custName = custName;
		this.phone = phone;
		// createDate has no field of its own and is kept as the scan time.
		this.scanDate = createDate;
		this.isMember = isMember;
		this.isImportant = isImportant;
		this.custRelationsId = custRelationsId;
		// custId mirrors the relation ID, so equals and hashCode compare beans built here by
		// relation ID; a null custRelationsId leaves them comparing by identity.
		this.custId = custRelationsId;
		this.haveAction = haveAction;
		this.memberType = memberType;
	}

	/**
	 * 用于会员
	 * 
	 * @param custName
	 * @param phone
	 * @param createDate
	 * @param isMember
	 * @param isImportant
	 * @param custRelationsId
	 */
	public MemberInfo(String custName, String phone, String createDate,
			String isMember, String isImportant, String custRelationsId) {
		// Delegates with memberType 0 to the seven-argument constructor, which copies isImportant
		// into haveAction.
		this(custName, phone, createDate, isMember, isImportant, custRelationsId,0);
	}
	
	public MemberInfo(String custName, String phone, String createDate,
			String isMember, String isImportant, String custRelationsId,int memberType) {
		this.loginId = BMPAppManager.getLoginId();
		this.custName = custName;
		this.phone = phone;
		this.scanDate = createDate;
		this.isMember = isMember;
		this.isImportant = isImportant;
		this.custRelationsId = custRelationsId;
		this.custId = custRelationsId;
		// With no haveAction argument, haveAction takes the isImportant value; for example,
		// isImportant "1" makes getHaveAction() return "1".
		this.haveAction = isImportant;
		this.memberType = memberType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCustId() {
		return custId;
	}

	/**
	 * Because equals and hashCode use custId, changing it while the bean sits in a hash-based set
	 * or map leaves it filed under its old hash.
	 */
	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getWxNiceName() {
		return wxNiceName;
	}

	public void setWxNiceName(String wxNiceName) {
		this.wxNiceName = wxNiceName;
	}

	public String getCustRemark() {
		return custRemark;
	}

	public void setCustRemark(String custRemark) {
		this.custRemark = custRemark;
	}

	public String getIsMember() {
		return isMember;
	}

	public void setIsMember(String isMember) {
		this.isMember = isMember;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getHaveAction() {
		return haveAction;
	}

	public void setHaveAction(String haveAction) {
		this.haveAction = haveAction;
	}

	public String getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(String followStatus) {
		this.followStatus = followStatus;
	}

	public String getAttentionDate() {
		return attentionDate;
	}

	public void setAttentionDate(String attentionDate) {
		this.attentionDate = attentionDate;
	}

	public String getLastActionDate() {
		return lastActionDate;
	}

	public void setLastActionDate(String lastActionDate) {
		this.lastActionDate = lastActionDate;
	}

	public String getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(String messageCount) {
		this.messageCount = messageCount;
	}

	public String getDynamicCount() {
		return dynamicCount;
	}

	public void setDynamicCount(String dynamicCount) {
		this.dynamicCount = dynamicCount;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCustRelationsId() {
		return custRelationsId;
	}

	public void setCustRelationsId(String custRelationsId) {
		this.custRelationsId = custRelationsId;
	}

	public String getIsImportant() {
		return isImportant;
	}

	public void setIsImportant(String isImportant) {
		this.isImportant = isImportant;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}


	/**
	 * The only int field; the key constant's comment lists 0, 1 and 2 as the member types.
	 */
	public int getMemberType() {
		return memberType;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}
	
	public String getIsFans() {
		return isFans;
	}

	public void setIsFans(String isFans) {
		this.isFans = isFans;
	}

	public String getMajorTime() {
		return majorTime;
	}

	public void setMajorTime(String majorTime) {
		this.majorTime = majorTime;
	}

	public void setScanDate(String scanDate){
		this.scanDate = scanDate;
	}
	
	public String getScanDate(){
		return scanDate;
	}

	/**
	 * Passes this bean's real name, nickname and remark name to showName, which sets the order of
	 * preference.
	 */
	public String getShowName(){
		
		return showName(custName,wxNiceName,custRemark);
	}
	
	/**
	 * Returns custRemark unless Tools.isEmpty rejects it. Otherwise it returns custName if that is
	 * not empty, and failing that returns wxNiceName without checking it. For example, ("Li",
	 * "wx", "Boss") gives "Boss", and an empty remark with an empty name gives "wx". Reassigning
	 * the parameter changes no field.
	 */
	public static String showName(String custName ,String wxNiceName, String custRemark){
		if(Tools.isEmpty(custRemark)){
			if(!Tools.isEmpty(custName)){
				custRemark = custName;
			}else{
				custRemark = wxNiceName;
			}
		}
		return custRemark;
	}
	
	
	/**
	 * Two beans are equal when the argument has a non-null custId equal to this custId; otherwise
	 * identity decides. hashCode follows the custId, so equal beans hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		// Anything that is not a MemberInfo, including null, becomes null here and falls through
		// to Object.equals, which compares identity.
		MemberInfo other = o instanceof MemberInfo ? (MemberInfo) o : null;
		if(other==null || other.getCustId()==null){
			return super.equals(o);
		}
		return other.getCustId().equals(getCustId()); //判断唯一：custId;

	}

	@Override
	public int hashCode() {
		return getCustId() == null ? super.hashCode() : getCustId().hashCode();
	}
}
