package cn.lantavik.bmp.ui.chatting.common;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * 带缓冲的文件读取流（total为文件长度）
 */
public class InputStreamWrapper extends BufferedInputStream {

	public InputStreamWrapper(InputStream in, int size, long total) {
		super(in, size);
	}
}
