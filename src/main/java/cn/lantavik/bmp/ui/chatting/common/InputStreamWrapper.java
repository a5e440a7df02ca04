package cn.lantavik.bmp.ui.chatting.common;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * 带缓冲的文件输入流，用于解码大图
 */
public class InputStreamWrapper extends BufferedInputStream {

	/**
	 * @param bufSize 缓冲大小
	 * @param total 文件长度（未用到）
	 */
	public InputStreamWrapper(InputStream in, int bufSize, long total) {
		super(in, bufSize);
	}
}
