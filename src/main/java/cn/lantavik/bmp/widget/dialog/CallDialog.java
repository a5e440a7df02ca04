/*
 * Shows a contact's name, phone and asynchronously loaded head image in a dialog with close and
 * call buttons. Either button dismisses the dialog; the call button then opens the dialer
 * prefilled with the stored number, which needs no call permission, and does nothing when the
 * number is null or empty.
 */
package cn.lantavik.bmp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.download.AsynImageLoader;
import cn.lantavik.bmp.utils.Tools;

/**
 * 拨打电话对话框：客户头像、姓名、电话，点拨打进入拨号
 */
public class CallDialog extends Dialog implements View.OnClickListener {
	private ImageView mHead;
	private TextView mName;
	private TextView mPhone;
	/**
	 * Kept apart from the text view so the dial uses exactly the value passed to setPhone.
	 */
	private String phone;

	public CallDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.call_layout);
		mHead = (ImageView) findViewById(R.id.fhead);
		mName = (TextView) findViewById(R.id.fname);
		mPhone = (TextView) findViewById(R.id.fphone);
		findViewById(R.id.forms_closed).setOnClickListener(this);
		findViewById(R.id.call_phone).setOnClickListener(this);
	}

	public void setName(String name) {
		mName.setText(name);
	}

	public void setHeadImage(String url, int defRes) {
		AsynImageLoader.getAsynImageLoader().showImageAsyn(mHead, url, defRes);
	}

	public void setPhone(String phone) {
		this.phone = phone;
		mPhone.setText(phone);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.call_phone && !Tools.isEmpty(phone)) {
			getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		}
	}
}
