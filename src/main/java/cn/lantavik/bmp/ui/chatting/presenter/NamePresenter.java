/*
 * Decodes a Base64 name given as text. Its UTF-8 bytes go through Base64.decode, and the result
 * becomes a String in the platform's default charset.
 */
package cn.lantavik.bmp.ui.chatting.presenter;

import com.lantavik.common.lang.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 解析name
 */
public class NamePresenter {

	/**
	 * Base64解码
	 */
	
	public static String getName(String name) {

		byte[] nameBytes = null;

		try {
			nameBytes = name.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return new String(Base64.decode(nameBytes));
	}
}
