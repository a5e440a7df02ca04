/*
 * Holds the text view and icon view of one image list item.
 */
package cn.lantavik.bmp.ui.chatting.adater;

import android.widget.ImageView;
import android.widget.TextView;

class ImgTextWrapper {
	//图像列表项的文字
	TextView textView;
	//图像列表项中的图标
	ImageView imageView;
}
