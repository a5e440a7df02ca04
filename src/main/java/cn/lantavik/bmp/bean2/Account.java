/*
 * Login account kept for automatic login. Its identity is the login name alone, and toString
 * produces the JSON that BMPAppManager.getAutoLoginAccount parses back.
 */
package cn.lantavik.bmp.bean2;

import com.google.gson.Gson;

/**
 * 登录账号（t_account）
 */
public class Account {
	private String loginName;
	private String password;
	private String isSave;

	public Account() {
	}

	public Account(String loginName, String password, String isSave) {
		this.loginName = loginName;
		this.password = password;
		this.isSave = isSave;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPassword() {
		return password;
	}

	public String getIsSave() {
		return isSave;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Account)) {
			return false;
		}
		Account other = (Account) o;
		// Two accounts with the same loginName are equal whatever their password or isSave, and
		// hashCode agrees; two null names also count as equal.
		return loginName == null ? other.loginName == null : loginName.equals(other.loginName);
	}

	@Override
	public int hashCode() {
		return loginName == null ? 0 : loginName.hashCode();
	}

	/**
	 * json格式，用于保存自动登录账号
	 */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
