/*
 * Profile screen that shows the logged-in user's name, mobile number and QR code image, all read
 * from BMPAppManager's login info. Tapping the edit entry starts EnameActivity with request code
 * 0. When that activity returns result code 1, the name is read again from login info. Leaving
 * through back() always returns result code 1, so the caller refreshes too.
 */
package cn.lantavik.bmp.ui.user.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人资料
 *
 */
@NavigationConfig(isShow = true, showLeft = true, titleValue = "个人资料")
public class MyselfActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;

	private TextView nameText, phoneText;
	private ImageView qrCodeImage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the startActivityForResult call in onClick, and result code 1
		// means the name should be re-read. Any other result leaves the shown name as it was.
		switch (requestCode) {
		case 0:
			if (resultCode == 1) {
				String nName = BMPAppManager.getLoginInfo().getFullName();
				nameText.setText(nName);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(R.layout.activity_myself);
		findViewById(R.id.updateName).setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.xingm);
		phoneText = (TextView) findViewById(R.id.telp);
		qrCodeImage = (ImageView) findViewById(R.id.imag);
		// 二维码
		String url = BMPAppManager.getLoginInfo().getQrCode();
		// The QR image is loaded only when login info has a URL. With a null URL the ImageView
		// keeps its layout content.
		if (url != null) {
			ImageLoader.getInstance().displayImage(url, qrCodeImage);
		}
		nameText.setText(BMPAppManager.getLoginInfo().getFullName());
		phoneText.setText(BMPAppManager.getLoginInfo().getMobile());
	}

	@Override
	public void back() {
		// Result 1 is returned on every back(), whether or not the name was edited. UserFrament
		// therefore re-reads the name after each visit.
		Intent intent = new Intent();
		setResult(1, intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updateName:
			Intent i = new Intent(this, EnameActivity.class);
			startActivityForResult(i, 0);
			break;
		}
	}
}
