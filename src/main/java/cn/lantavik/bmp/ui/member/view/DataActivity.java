/*
 * Edits the remark on one customer relation. The screen opens with the custId, custRelationsId and
 * current text taken from the intent extras, and places the cursor after that text. The right
 * button sends the new remark to CRM_RELATION_UPDATE. On a success status, it copies the remark
 * into the local MemberInfo for custId, returns result code 1, and finishes. The progress bar is
 * shown while the request runs, and the keyboard is hidden whenever the screen pauses.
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

@NavigationConfig(isShow = true, showLeft = true, showRightText = "确定", titleValue = "")
public class DataActivity extends BaseActivity {

	private EditText editText1;
	private Context mContext;
	private String mCustId;
	private String mCustRelationsId;
	private String mLoginId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beizhu);
		// The application context outlives this activity, so the toasts and DAO calls in the
		// network callbacks do not depend on the activity still being alive.
		mContext = getApplicationContext();
		editText1 = (EditText) findViewById(R.id.editText1);

		mCustId = getIntent().getStringExtra("custId");
		Log.i("123", "mCustId==" + mCustId);
		mCustRelationsId = getIntent().getStringExtra("custRelationsId");
		mLoginId = BMPAppManager.getLoginId();
		con = getIntent().getStringExtra("content");
		editText1.setText(con);
		// Puts the cursor after the existing remark so typing appends to it.
		editText1.setSelection(con.length());

		pb1 = (ProgressBar) findViewById(R.id.pb1);

	}

	private ProgressBar pb1;
	private String con;

	@Override
	public void back() {
		finish();
	}

	@Override
	public void right() {
		// Quick repeated taps are dropped, so only one update request is sent per tap burst.
		if (!CommonUtils.isFastDoubleClick()) {
			final String content = editText1.getText().toString();
			Log.i("123", "content======" + content);
			// The limit is checked on the trimmed text, but the untrimmed text is sent. Example:
			// 50 characters plus two trailing spaces passes the check and is saved with the
			// spaces.
			if (content.trim().length() > 50) {
				Toast.makeText(mContext, "请输入50个字符以内", Toast.LENGTH_SHORT).show();
			} else {
				// Each of the three callbacks below hides the progress bar again.
				pb1.setVisibility(View.VISIBLE);
				try {
					JSONObject obj = new JSONObject();
					obj.put("custRelationsId", mCustRelationsId);
					obj.put("remark", content);

					HttpHandler.getInstance().post(UrlConstant.CRM_RELATION_UPDATE, obj, new NetCallBack() {
						@Override
						public void onSuccess(String result, String executeStatus) {
							Log.i("123", "executeStatus" + executeStatus);
							pb1.setVisibility(View.GONE);
							// If the status is not a success, the bar is hidden but no message is
							// shown and the screen stays open.
							if (HttpUtil.isSuccess(executeStatus)) {
								// Without a custId the local record cannot be looked up. The
								// remark stays unchanged on this device and a failure message is
								// shown, even though the server call succeeded.
								if (mCustId != null) {
									MemberInfo member = MemberInfoDao.getInstance(mContext).getMemberByCustId(mLoginId, mCustId);
									member.setRemark(content);
									MemberInfoDao.getInstance(mContext).update(member);

									Toast.makeText(getApplicationContext(), "更新备注成功", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									// Result code 1 tells the caller that the remark changed;
									// EditNameActivity uses 2 for a name change.
									setResult(1, intent);
									finish();
								} else {
									Toast.makeText(getApplicationContext(), "更新备注失败", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onException(String errorCode, String errorMsg) {
							pb1.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "更新备注失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(Exception e) {
							pb1.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "更新备注失败", Toast.LENGTH_SHORT).show();
						}

					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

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
