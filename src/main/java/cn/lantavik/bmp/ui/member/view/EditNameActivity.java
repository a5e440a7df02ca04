/*
 * Renames a customer by saving the typed text as custRemark for the custId passed in the intent.
 * The right button posts salerId, storeId, the new name and custId to CRM_CUST_REMARK. On a
 * success status, the new name is copied into the local MemberInfo, and the activity returns
 * result code 2 and finishes. The clear button empties the field, and the keyboard is hidden
 * whenever the screen pauses.
 */
package cn.lantavik.bmp.ui.member.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.net.HttpHandler;
import cn.lantavik.bmp.net.HttpUtil;
import cn.lantavik.bmp.net.NetCallBack;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改客户姓名
 */

@NavigationConfig(isShow = true, showLeft = true, titleValue = "客户姓名", showRightText = "确定")
public class EditNameActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed in as an intent extra, shown as the starting text, and the cursor is placed after it.
	 */
	private String oldName;
	private EditText edt1;
	/**
	 * A clear button; its taps go to onClick in this class.
	 */
	private RelativeLayout del1;
	private String custId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_name);
		mContext = getApplicationContext();
		oldName = getIntent().getStringExtra("oldName");
		custId = getIntent().getStringExtra("custId");
		edt1 = (EditText) findViewById(R.id.edt1);
		del1 = (RelativeLayout) findViewById(R.id.del1);
		del1.setOnClickListener(this);
		edt1.setText(oldName);
		edt1.setSelection(oldName.length());
		pb = (ProgressBar) findViewById(R.id.pb);

	}

	private ProgressBar pb;

	@Override
	public void back() {
		finish();
	}

	private Context mContext;

	@Override
	public void right() {
		if (!CommonUtils.isFastDoubleClick()) {
			// The bar is shown before the request. onException and onError hide it, and the
			// success path hides it only on a success status.
			pb.setVisibility(View.VISIBLE);
			// Sent exactly as typed, with no trimming, length limit or empty check, so clearing
			// the field and confirming submits an empty name.
			final String custRemark = edt1.getText().toString();
			Log.i("123", "newName=" + custRemark);

			// The saler id comes from BMPAppManager itself and the store id from the login info.
			// Together they select the store and salesperson the rename applies to.
			String salerId = BMPAppManager.getSalerId();
			String storeId = BMPAppManager.getLoginInfo().getStoreId();

			try {
				JSONObject obj = new JSONObject();
				obj.put("salerId", salerId);
				obj.put("storeId", storeId);
				obj.put("custRemark", custRemark);
				obj.put("custId", custId);
				HttpHandler.getInstance().post(UrlConstant.CRM_CUST_REMARK, obj, new NetCallBack() {
					@Override
					public void onSuccess(String result, String executeStatus) {
						Log.i("123", "executeStatus" + executeStatus);
						if (HttpUtil.isSuccess(executeStatus)) {
							pb.setVisibility(View.GONE);
							// The local row is looked up by the current login id and custId, so
							// the list adapter shows the new name once it reloads.
							MemberInfo member = MemberInfoDao.getInstance(mContext).getMemberByCustId(BMPAppManager.getLoginId(), custId);
							member.setCustRemark(custRemark);
							MemberInfoDao.getInstance(mContext).update(member);

							Toast.makeText(getApplicationContext(), "客户姓名修改成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							// Result code 2 tells the caller that the name changed, as distinct
							// from DataActivity's code 1.
							setResult(2, intent);
							finish();
						}
					}

					@Override
					public void onException(String errorCode, String errorMsg) {
						pb.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "客户姓名修改失败，请重新再试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(Exception e) {
						pb.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "客户姓名修改失败，请重新再试", Toast.LENGTH_SHORT).show();
					}

				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears the field and prompts for a new name. Nothing is sent until the right button is
		// tapped.
		case R.id.del1:
			edt1.setText("");
			Toast.makeText(getApplicationContext(), "请输入客户姓名", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard when leaving the screen so it does not stay open over the previous
		// one.
		hideSoftInputFromWindow();
	}

	/**
	 * 隐藏键盘，如果键盘是打开的则会隐藏掉
	 */
	private void hideSoftInputFromWindow() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides only a keyboard the system opened implicitly, not one the user
		// forced open.
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
