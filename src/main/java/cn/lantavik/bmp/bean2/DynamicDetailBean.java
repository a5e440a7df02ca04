/*
 * Serializable record that joins one customer (custId, custName, wxNiceName, imgUrl, phone, follow
 * status, attention and last-action dates, message and dynamic counts) with one dynamic entry (id,
 * date, remark, url, type), plus isImportant, openId, orgId and scanDate. Every field except
 * dynamicType is a String, so counts and dates are stored unparsed and callers must convert them.
 * The accessors only store and return values, and equality is by identity.
 */
package cn.lantavik.bmp.bean2;

import java.io.Serializable;

public class DynamicDetailBean implements Serializable{
    /**
     * Fixed version id; serialized instances stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String custId;//id

    private String custName;

    private String wxNiceName;

    private String imgUrl;

    private String phone;

    private String followStatus;

    private String attentionDate;

    private String lastActionDate;

    /**
     * Held as text, so a caller that needs a number must parse it and handle null or non-numeric
     * values itself.
     */
    private String messageCount;

    private String dynamicCount;

    private  String dynamicId;

    private String isImportant;

    private  String dynamicDate;

    private String openId;

    private String orgId;

    private String dynamicRemark;

    private String dynamicUrl;

    private String scanDate;
    
    //0 文本消息;1 图片；2 外链；3 签到信息 4 推送信息
    private int dynamicType;

    public String getCustId() {
        return custId;
    }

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getIsImportant() {
        return isImportant;
    }

    public void setIsImportant(String isImportant) {
        this.isImportant = isImportant;
    }

    public String getDynamicDate() {
        return dynamicDate;
    }

    public void setDynamicDate(String dynamicDate) {
        this.dynamicDate = dynamicDate;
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

    public String getDynamicRemark() {
        return dynamicRemark;
    }

    public void setDynamicRemark(String dynamicRemark) {
        this.dynamicRemark = dynamicRemark;
    }

    public String getDynamicUrl() {
        return dynamicUrl;
    }

    public void setDynamicUrl(String dynamicUrl) {
        this.dynamicUrl = dynamicUrl;
    }

    public String getScanDate() {
        return scanDate;
    }

    public void setScanDate(String scanDate) {
        this.scanDate = scanDate;
    }

    /**
     * Returns 0 when never set, which under the field's code list means a text message.
     */
    public int getDynamicType() {
		return dynamicType;
	}

	/**
	 * There is no range check: a value outside 0 to 4 is stored as given and matches no entry in
	 * the code list.
	 */
	public void setDynamicType(int dynamicType) {
		this.dynamicType = dynamicType;
	}

	/**
	 * Delegates to Object.equals, so equality is identity: two beans with the same dynamicId are
	 * unequal, and List.contains or remove find only the very same instance. hashCode is also
	 * inherited, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	
}
