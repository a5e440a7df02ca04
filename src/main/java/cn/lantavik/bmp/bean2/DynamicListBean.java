/*
 * Read-only row of the dynamic list reply that pairs one customer with the date and text of their
 * latest dynamic; having no setters, it is filled by reflection from field names.
 */
package cn.lantavik.bmp.bean2;

/**
 * 动态列表（服务器返回）的一项：客户和他最后的动态
 */
public class DynamicListBean {
	private String custId;
	private String custName;
	private String wxNiceName;
	private String imgUrl;
	// 最后动态的时间
	private String dynamicDate;
	// 最后动态的描述
	private String dynamicDesc;
	private String isMember;
	// 是否重要客户 Y/N
	private String isImport;
	private String openId;
	private String orgId;

	public String getCustId() {
		return custId;
	}

	public String getCustName() {
		return custName;
	}

	public String getWxNiceName() {
		return wxNiceName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getDynamicDate() {
		return dynamicDate;
	}

	public String getDynamicDesc() {
		return dynamicDesc;
	}

	public String getIsMember() {
		return isMember;
	}

	/**
	 * The field is named isImport, not isImportant as in Member, so the reply key must use this
	 * spelling for a name-matching deserializer to fill it.
	 */
	public String getIsImport() {
		return isImport;
	}

	public String getOpenId() {
		return openId;
	}

	public String getOrgId() {
		return orgId;
	}
}
