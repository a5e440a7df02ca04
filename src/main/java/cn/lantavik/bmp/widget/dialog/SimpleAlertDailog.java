/*
 * Shows a title and message with cancel and confirm buttons that both route to one click handler.
 * The handler dismisses first, then calls the confirm listener for the confirm button or the
 * cancel listener otherwise, passing the clicked view and this dialog; a missing listener just
 * leaves a plain dismiss.
 */
package cn.lantavik.bmp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.lantavik.bmp.R;

/**
 * 确认对话框：标题、内容、取消和确定，点击任一按钮后关闭
 */
public class SimpleAlertDailog extends Dialog implements View.OnClickListener {
	private TextView mTitle, mText;
	private OnConfirmClickListener mConfirmListener;
	private OnCancelClickListener mCancelListener;

	public SimpleAlertDailog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.simple_alert_view);
		mTitle = (TextView) findViewById(R.id.alert_title);
		mText = (TextView) findViewById(R.id.alert_text);
		findViewById(R.id.alert_cancel).setOnClickListener(this);
		findViewById(R.id.alert_confirm).setOnClickListener(this);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setText(String text) {
		mText.setText(text);
	}

	public void setOnConfirmClickListener(OnConfirmClickListener listener) {
		mConfirmListener = listener;
	}

	public void setOnCancelClickListener(OnCancelClickListener listener) {
		mCancelListener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any id other than the confirm button is handled as cancel, so another view wired to this
		// handler would act as cancel too.
		if (v.getId() == R.id.alert_confirm) {
			if (mConfirmListener != null) {
				mConfirmListener.onClick(v, this);
			}
		} else if (mCancelListener != null) {
			mCancelListener.onClick(v, this);
		}
	}

	public interface OnConfirmClickListener {
		void onClick(View v, Dialog dialog);
	}

	public interface OnCancelClickListener {
		void onClick(View v, Dialog dialog);
	}
}
