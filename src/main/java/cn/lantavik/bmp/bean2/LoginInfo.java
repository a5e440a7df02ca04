package cn.lantavik.bmp.bean2;

import com.google.gson.Gson;

/**
 * 登录返回的店员信息
 */
public class LoginInfo {
	private String salerId;
	private String token;
	private String fullName;
	private String mobile;
	private String storeId;
	private String storeName;
	private String storePhone;
	private String delearId;
	private String address;
	private String avatar;
	private String qrCode;
	/** 是否已绑定手机 */
	private boolean validStatus;

	public String getSalerId() {
		return salerId;
	}

	public void setSalerId(String salerId) {
		this.salerId = salerId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStorePhone() {
		return storePhone;
	}

	public void setStorePhone(String storePhone) {
		this.storePhone = storePhone;
	}

	public String getDelearId() {
		return delearId;
	}

	public void setDelearId(String delearId) {
		this.delearId = delearId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public boolean isValidStatus() {
		return validStatus;
	}

	public void setValidStatus(boolean validStatus) {
		this.validStatus = validStatus;
	}

	/**
	 * json格式，用于保存登录信息
	 */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
