/*
 * Serializable bean holding one store's numbers, name, address, contact details, two scene IDs and
 * a QR code URL, all as strings, filled either by the full constructor or by setters.
 */
package cn.lantavik.bmp.bean2;

import java.io.Serializable;

public class Store implements Serializable {

	private static final long serialVersionUID = 1L;
	private String storeNumber;
	private String dealerNumber;
	private String storeName;
	private String address;
	/**
	 * Both getWecahtSceneid/setWecahtSceneid and getWechatSceneid/setWechatSceneid read and write
	 * this field, so each pair sees the other's changes.
	 */
	private String wecahtSceneid;
	private String bmpSceneid;
	private String phone;
	private String email;
	private String storeqrurl;

	public Store() {
	}

	/**
	 * All nine parameters are strings assigned in declaration order, so the compiler cannot catch
	 * two arguments swapped in a call.
	 */
	public Store(String storeNumber, String dealerNumber, String storeName,
			String address, String wecahtSceneid, String bmpSceneid,
			String phone, String email, String storeqrurl) {
		this.storeNumber = storeNumber;
		this.dealerNumber = dealerNumber;
		this.storeName = storeName;
		this.address = address;
		this.wecahtSceneid = wecahtSceneid;
		this.bmpSceneid = bmpSceneid;
		this.phone = phone;
		this.email = email;
		this.storeqrurl = storeqrurl;
	}
	
	public String getWecahtSceneid() {
		return wecahtSceneid;
	}
	public void setWecahtSceneid(String wecahtSceneid) {
		this.wecahtSceneid = wecahtSceneid;
	}
	public String getStoreqrurl() {
		return storeqrurl;
	}

	public void setStoreqrurl(String storeqrurl) {
		this.storeqrurl = storeqrurl;
	}
	public String getStoreNumber() {
		return storeNumber;
	}

	public void setStoreNumber(String storenumber) {
		this.storeNumber = storenumber;
	}

	public String getDealerNumber() {
		return dealerNumber;
	}

	public void setDealerNumber(String dealerNumber) {
		this.dealerNumber = dealerNumber;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * A second getter for the same field as getWecahtSceneid; both return wecahtSceneid.
	 */
	public String getWechatSceneid() {
		return wecahtSceneid;
	}

	public void setWechatSceneid(String wecahtSceneid) {
		this.wecahtSceneid = wecahtSceneid;
	}

	public String getBmpSceneid() {
		return bmpSceneid;
	}

	public void setBmpSceneid(String bmpSceneid) {
		this.bmpSceneid = bmpSceneid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
