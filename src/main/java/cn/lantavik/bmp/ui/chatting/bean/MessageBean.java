/*
 * Plain holder pairing an integer message category with its MessageData payload, read and written
 * through getters and setters.
 */
package cn.lantavik.bmp.ui.chatting.bean;

public class MessageBean {
	private int category;
	private MessageData data;

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public MessageData getData() {
		return data;
	}

	public void setData(MessageData data) {
		this.data = data;
	}
}
