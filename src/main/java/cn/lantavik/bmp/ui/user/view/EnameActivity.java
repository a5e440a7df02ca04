/*
 * Edits the logged-in user's full name, starting the field with the name from BMPAppManager's
 * login info. The right action validates the text and posts salerId and fullname to the update
 * endpoint. On a success status it updates the cached login info, returns result code 1 and
 * finishes. onException and onError hide the progress bar and show a retry message, leaving the
 * form open.
 */
package cn.lantavik.bmp.ui.user.view;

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
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.net.HttpHandler;
import cn.lantavik.bmp.net.HttpUtil;
import cn.lantavik.bmp.net.NetCallBack;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

@NavigationConfig(isShow = true, showLeft = true, showRightText = "确定", titleValue = "个人资料")
public class EnameActivity extends BaseActivity implements View.OnClickListener{
		private Context mContext;
		/**
		 * Original full name, compared with the edited text to detect that nothing changed.
		 */
		private String name;
		private EditText edt;
		private RelativeLayout del;

		private ProgressBar pb;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ename);
			mContext = this.getApplicationContext();
		    del=(RelativeLayout) this.findViewById(R.id.del);
		    del.setOnClickListener(this);
		    edt =  (EditText) this.findViewById(R.id.edt);
		    name = BMPAppManager.getLoginInfo().getFullName();
		    edt.setText(name);
		    // Places the cursor after the last character.
		    edt.setSelection(name.length());
		   
		   pb=(ProgressBar) this.findViewById(R.id.pb);
		    
		}
		@Override
		public void back() {
			this.finish();
		}
		
		@Override
		public void right() {
			// Taps within isFastDoubleClick's window are dropped, so a quick second tap sends no
			// second request.
			if (!CommonUtils.isFastDoubleClick()) {
				
				final String newName=edt.getText().toString();
				if(newName.equals("")){
					Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
				}else if(newName.length() <2||newName.length() >12){
					Toast.makeText(getApplicationContext(), "姓名由2-12位字符组成", Toast.LENGTH_SHORT).show();
				}else{
						String salerId=BMPAppManager.getSalerId();
						BmpPrefUtil.getString(
								"KEY_LOGIN_NAME", "");
					// Checked after the length rules, so an unchanged name that is too short still
					// gets the length message.
					if(newName.equals(name)){
						Toast.makeText(getApplicationContext(), "姓名未修改！", Toast.LENGTH_SHORT).show();
					}else{
						//请求网络
						pb.setVisibility(View.VISIBLE);
						// The progress bar is already visible here; only a success status in
						// onSuccess closes the screen.
						try {
							JSONObject obj = new JSONObject();
							obj.put("salerId", salerId);
							obj.put("fullname", newName);
							HttpHandler.getInstance().post(UrlConstant.IM_FULLNAME_UPDATE, obj,
									new NetCallBack() {
										@Override
										public void onSuccess(String result,
												String executeStatus) {
							
											Log.i("123", "executeStatus" + executeStatus);
											if (HttpUtil.isSuccess(executeStatus)) {
												pb.setVisibility(View.GONE);
												Toast.makeText(getApplicationContext(),
														"姓名修改成功", Toast.LENGTH_SHORT).show();
												// Updates the in-memory login info, so code that
												// reads getLoginInfo afterwards gets the new name.
												BMPAppManager.getLoginInfo().setFullName(newName);
												Intent intent = new Intent();
												// Result code 1 with an empty intent.
												setResult(1,intent);
												finish();
											}
										}
										
										@Override
										public void onException(String errorCode,
												String errorMsg) {
											pb.setVisibility(View.GONE);
											Toast.makeText(getApplicationContext(),
													"姓名修改失败，请重新再试", Toast.LENGTH_SHORT).show();

										}
										
										@Override
										public void onError(Exception e) {
											pb.setVisibility(View.GONE);
											Toast.makeText(getApplicationContext(),
													"姓名修改失败，请重新再试", Toast.LENGTH_SHORT).show();
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
			}
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.del:
				// Clears the field; right would then reject the empty text with the first toast.
				edt.setText("");
				break;

			default:
				break;
			}
		}
		@Override
		protected void onPause() {
			super.onPause();
			// Hides the keyboard whenever the screen leaves the foreground, including after finish
			// runs following a rename.
			hideSoftInputFromWindow();
		}
		
		/**
		 * 隐藏键盘
		 */
		private void hideSoftInputFromWindow() {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 用窗口的令牌，没有获得焦点的控件时也可用
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
}
