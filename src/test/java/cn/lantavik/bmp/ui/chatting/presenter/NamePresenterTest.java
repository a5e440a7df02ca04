/*
 * Checks that NamePresenter.getName decodes Base64 names, including input with line breaks or
 * without trailing padding.
 */
package cn.lantavik.bmp.ui.chatting.presenter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NamePresenterTest {

	/** Base64 的名字解出原名；可以有换行，可以没有末尾的“=” */
	@Test
	public void decodesBase64Name() {
		assertEquals("张三", NamePresenter.getName("5byg5LiJ"));
		assertEquals("王五a", NamePresenter.getName("546L5LqUYQ=="));
		assertEquals("王五a", NamePresenter.getName("546L\r\n5LqUYQ"));
	}
}
