/*
 * One customer from the customer list reply, with identity, profile, membership and relation
 * fields, all kept as strings behind getters and no setters.
 */
package cn.lantavik.bmp.bean2;

/**
 * 客户列表（CRM_LIST）返回的一条客户
 */
public class Member {
	/** 客户ID **/
	private String custId;
	/** 微信openId **/
	private String openId;
	/** 经销商ID **/
	private String orgId;
	/** 客户姓名 **/
	private String custName;
	/** 微信昵称 **/
	private String wxNiceName;
	/** 备注名 **/
	private String custRemark;
	/** 是否会员 Y/N **/
	private String isMember;
	/** 头像地址 **/
	private String imgUrl;
	/** 关注时间 **/
	private String attentionDate;
	/** 扫码时间 **/
	private String scanDate;
	/** 手机号 **/
	private String phone;
	/** 客户关系ID **/
	private String custRelationsId;
	/** 是否重要客户 Y/N **/
	private String isImportant;
	/** 备注 **/
	private String remark;
	/** 是否有动态 Y/N **/
	private String haveAction;
	/** 标记重要客户的时间 **/
	private String majorTime;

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

	public String getWxNiceName() {
		return wxNiceName;
	}

	public String getCustRemark() {
		return custRemark;
	}

	/**
	 * Returns the raw Y/N text; nothing here turns it into a boolean, so callers compare strings,
	 * and a missing value is null rather than N.
	 */
	public String getIsMember() {
		return isMember;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getAttentionDate() {
		return attentionDate;
	}

	public String getScanDate() {
		return scanDate;
	}

	public String getPhone() {
		return phone;
	}

	public String getCustRelationsId() {
		return custRelationsId;
	}

	public String getIsImportant() {
		return isImportant;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Like the other Y/N flags, this stays null when the reply omits it.
	 */
	public String getHaveAction() {
		return haveAction;
	}

	/**
	 * Time text as received; no parsing or time zone handling is done here.
	 */
	public String getMajorTime() {
		return majorTime;
	}
}
