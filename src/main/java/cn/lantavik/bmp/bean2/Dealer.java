/*
 * Serializable data holder for a salesperson: number and name, one store number and name, two
 * scene ids, phone and email, a QR url, the stores they may log in to, and the uapwd and isSave
 * strings. Every instance field is a String except stores, and the setters store values without
 * any checks.
 */
package cn.lantavik.bmp.bean2;

import java.io.Serializable;
import java.util.List;

/**
 * 业务员实体
 * 
 */
public class Dealer implements Serializable {
	/**
	 * Fixed at 1L, so serialized instances stay readable only while this value is unchanged; Java
	 * rejects a mismatch with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String dealerNumber;
	private String storeno;
	private String storename;
	private String dealerName;
	private String wecahtSceneid;
	private String bmpSceneid;
	// 业务员对应可登录门店（可多个）
	private List<Store> stores;
	private String uapwd;
	private String isSave;
	private String phone;
	private String email;
	
	/**
	 * 业务员专属二维码url
	 */
	private String dealerqrurl;

	/**
	 * Only these three fields are set; all the others stay null until their setters run.
	 */
	public Dealer(String dealerNumber, String uapwd, String isSave) {
		this.dealerNumber = dealerNumber;
		this.uapwd = uapwd;
		this.isSave = isSave;
	}

	public Dealer() {
		super();
	}

	public String getIsSave() {
		return isSave;
	}

	public void setIsSave(String isSave) {
		this.isSave = isSave;
	}

	public String getUapwd() {
		return uapwd;
	}

	public void setUapwd(String uapwd) {
		this.uapwd = uapwd;
	}

	public String getDealerqrurl() {
		return dealerqrurl;
	}

	public void setDealerqrurl(String dealerqrurl) {
		this.dealerqrurl = dealerqrurl;
	}

	public String getDealerNumber() {
		return dealerNumber;
	}

	public void setDealerNumber(String dealerNumber) {
		this.dealerNumber = dealerNumber;
	}

	public String getStoreno() {
		return storeno;
	}

	public void setStoreno(String storeno) {
		this.storeno = storeno;
	}

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public String getDealerName() {
		return dealerName;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}

	public String getWecahtSceneid() {
		return wecahtSceneid;
	}

	public void setWecahtSceneid(String wecahtSceneid) {
		this.wecahtSceneid = wecahtSceneid;
	}

	public String getBmpSceneid() {
		return bmpSceneid;
	}

	public void setBmpSceneid(String bmpSceneid) {
		this.bmpSceneid = bmpSceneid;
	}
	
	/**
	 * Returns the list itself rather than a copy; nothing in this class assigns stores.
	 */
	public List<Store> getStores() {
		return stores;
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
