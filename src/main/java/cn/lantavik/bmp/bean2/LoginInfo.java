/*
 * Clerk profile returned by login. BMPAppManager keeps one instance statically and rebuilds it
 * from the JSON that toString produces, so the field names are also the stored format.
 */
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

	public String getToken() {
		return token;
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * The only setter, so an edited name changes the instance that BMPAppManager holds and returns
	 * from getLoginInfo.
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getStorePhone() {
		return storePhone;
	}

	public String getDelearId() {
		return delearId;
	}

	public String getAddress() {
		return address;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getQrCode() {
		return qrCode;
	}

	/**
	 * A primitive, so it reads false when the value is absent.
	 */
	public boolean isValidStatus() {
		return validStatus;
	}

	/**
	 * json格式，用于保存登录信息
	 */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
