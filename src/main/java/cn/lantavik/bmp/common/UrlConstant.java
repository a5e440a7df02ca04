/*
 * Builds every server endpoint from one base address, chosen by environment flags stored in
 * preferences. The static block fills the fields on first use. initUrl must be called again after
 * the flags or stored addresses change, because the fields keep their old values otherwise.
 */
package cn.lantavik.bmp.common;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.utils.Tools;

/**
 * 服务器接口地址
 * 服务器地址是配置项：正式环境 server_url，测试环境 server_url_test，开发环境 server_url_kaifa，
 * 登录界面的两个勾选框（env_test、env_kaifa）决定使用哪一个，未配置的环境使用正式环境的地址。
 */
public class UrlConstant {
	public static final String KEY_SERVER_URL = "server_url";
	public static final String KEY_SERVER_URL_TEST = "server_url_test";
	public static final String KEY_SERVER_URL_KAIFA = "server_url_kaifa";

	/** 登录 */
	public static String URL_LOGIN;
	/** 登录次数统计 */
	public static String SAVE_LOGIN_COUNT;
	/** 经销商店员绑定手机：获取验证码 */
	public static String DELAR_REGITER_CHECKNO;
	/** 经销商店员绑定手机：注册 */
	public static String DELAR_REGITER;
	/** 经销商及门店查询 */
	public static String DEALER_INFO;
	/** 客户列表 */
	public static String CRM_LIST;
	/** 客户详情 */
	public static String CRM_DETAIL_GET;
	/** 客户关系更新（重要客户、跟进状态、备注） */
	public static String CRM_RELATION_UPDATE;
	/** 修改客户姓名 */
	public static String CRM_CUST_REMARK;
	/** 动态列表 */
	public static String DYNAMIC_LIST;
	/** 客户动态详情 */
	public static String DYNAMIC_DETAIL;
	/** 发送文本消息 */
	public static String IM_TEXT_SEND;
	/** 发送文件消息（图片、语音） */
	public static String IM_FILE_SEND;
	/** 给店店君发消息 */
	public static String SEND_TXT_TO_DDJUN;
	/** 修改店员姓名 */
	public static String IM_FULLNAME_UPDATE;
	/** 修改密码 */
	public static String IM_PASSWORD_UPDATE;
	/** 云通讯服务 */
	public static String IM_SERVER;

	static {
		initUrl();
	}

	/**
	 * 按选择的环境设置接口地址
	 */
	public static void initUrl() {
		String base = "";
		// Covers class loading before BApplication.onCreate: with no context the base stays empty,
		// and URL_LOGIN is just saler/login.
		if (BApplication.mContext != null) {
			String key = KEY_SERVER_URL;
			// The test flag is checked first, so when both env_test and env_kaifa are true the
			// test address wins.
			if (BmpPrefUtil.getBoolean("env_test", false)) {
				key = KEY_SERVER_URL_TEST;
			} else if (BmpPrefUtil.getBoolean("env_kaifa", false)) {
				key = KEY_SERVER_URL_KAIFA;
			}
			base = BmpPrefUtil.getString(key);
			// An environment with no stored address falls back to server_url; if that is absent
			// too, the base becomes empty here.
			if (Tools.isEmpty(base)) {
				base = BmpPrefUtil.getString(KEY_SERVER_URL, "");
			}
			// Adds a separator before the paths: base x becomes x/, giving URL_LOGIN
			// x/saler/login; an empty base turns into /, giving /saler/login.
			if (!base.endsWith("/")) {
				base = base + "/";
			}
		}
		URL_LOGIN = base + "saler/login";
		SAVE_LOGIN_COUNT = base + "saler/loginCount";
		DELAR_REGITER_CHECKNO = base + "saler/checkNo";
		DELAR_REGITER = base + "saler/register";
		DEALER_INFO = base + "dealer/info";
		CRM_LIST = base + "crm/list";
		CRM_DETAIL_GET = base + "crm/detail";
		CRM_RELATION_UPDATE = base + "crm/relation/update";
		CRM_CUST_REMARK = base + "crm/cust/remark";
		DYNAMIC_LIST = base + "dynamic/list";
		DYNAMIC_DETAIL = base + "dynamic/detail";
		IM_TEXT_SEND = base + "im/text/send";
		IM_FILE_SEND = base + "im/file/send";
		SEND_TXT_TO_DDJUN = base + "im/ddjun/send";
		IM_FULLNAME_UPDATE = base + "saler/fullname/update";
		IM_PASSWORD_UPDATE = base + "saler/password/update";
		IM_SERVER = base + "im/";
	}
}
