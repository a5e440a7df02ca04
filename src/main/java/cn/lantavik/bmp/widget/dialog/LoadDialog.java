/*
 * Shows a loading dialog from a fixed layout whose single label can be set from a string resource
 * id or from plain text.
 */
package cn.lantavik.bmp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.lantavik.bmp.R;

/**
 * 加载中对话框
 */
public class LoadDialog extends Dialog {
	private TextView mLable;

	public LoadDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.load_dialog);
		mLable = (TextView) findViewById(R.id.load_lable);
	}

	public void setText(int resId) {
		mLable.setText(resId);
	}

	public void setText(String text) {
		mLable.setText(text);
	}
}
