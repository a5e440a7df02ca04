/*
 * Lazily created single holder of two pairs of state: a chat flag with its topic id, and an eve
 * flag with its topic id. Every caller that goes through getInstance reads and writes the same
 * values through plain accessors.
 */
package cn.lantavik.bmp.ui.chatting.common;

import android.content.Context;

import cn.lantavik.bmp.BApplication;

public class BmpCSDataManger {

	private static final String TAG = "_BmpCSDataManger";
	private static BmpCSDataManger mInstance = null;
	/**
	 * Both flags start false and both topic ids start null until a setter runs.
	 */
	private boolean chatStatus = false;
	private String chatTopicId;
	private boolean eveStatus = false;
	private String eveTopicId;
	private static Context mContext;

	private BmpCSDataManger() {
	}

	public static BmpCSDataManger getInstance() {
		if (BmpCSDataManger.mInstance == null) {
			BmpCSDataManger.mInstance = new BmpCSDataManger();
			// The context is copied from BApplication only when the instance is first created.
			BmpCSDataManger.mContext = BApplication.mContext;
		}
		return BmpCSDataManger.mInstance;
	}

	public boolean getChatStatus() {
		return chatStatus;
	}

	public void setChatStatus(boolean chatStatus) {
		this.chatStatus = chatStatus;
	}

	public String getChatTopicId() {
		return chatTopicId;
	}

	public void setChatTopicId(String chatTopicId) {
		this.chatTopicId = chatTopicId;
	}

	public boolean getEveStatus() {
		return eveStatus;
	}

	public void setEveStatus(boolean eveStatus) {
		this.eveStatus = eveStatus;
	}

	public String getEveTopicId() {
		return eveTopicId;
	}

	public void setEveTopicId(String eveTopicId) {
		this.eveTopicId = eveTopicId;
	}

}
