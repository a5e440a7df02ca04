/*
 * Shared string codes for outgoing message kinds, plus the key name imagelist.
 */
package cn.lantavik.bmp.ui.chatting.common;

public class ChatConstant {
	
	public static final String SEND_CONTENT = "T";
	public static final String SEND_LOCATION = "PLACE";
	public static final String SEND_AVI = "A";
	public static final String SEND_IMAGE = "I";
	/**
	 * Same code as SEND_IMAGE, so the code alone does not tell an original image from a normal
	 * one.
	 */
	public static final String SEND_ORIGINAL_IMAGE = "I";
	public static final String SEND_FILE = "F";
	public static final String SEND_TW = "G";
	public static final String SEND_IMGTEXT = "N";
	
	public static final String EXTRA_IMAGE_LIST = "imagelist";

}
