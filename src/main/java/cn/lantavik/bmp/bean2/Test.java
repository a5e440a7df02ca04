/*
 * Holds one dealer number string behind a plain getter and setter.
 */
package cn.lantavik.bmp.bean2;

public class Test {
	private String dealerNumber;

	public String getDealerNumber() {
		return dealerNumber;
	}

	public void setDealerNumber(String dealerNumber) {
		this.dealerNumber = dealerNumber;
	}

}
