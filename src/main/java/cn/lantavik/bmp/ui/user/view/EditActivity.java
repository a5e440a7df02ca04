/*
 * Shows the profile name and phone passed in as extras, and opens MyselfActivity to edit the name.
 * When that activity returns result code 1 for request 0, the new name is read from the "test"
 * preferences under "name" and displayed. back reports result code 1 to this activity's own
 * caller.
 */
package cn.lantavik.bmp.ui.user.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;

@NavigationConfig(isShow = true, showLeft = true, titleValue = "个人资料")
public class EditActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * name keeps the extra's value even after a rename; nName holds the name read back from
	 * preferences.
	 */
	private String name,nName,phone;
	private TextView tex,tel;
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the startActivityForResult call in onClick; any other code or
		// result leaves the shown name unchanged.
		if(requestCode==0&&resultCode==1){
			SharedPreferences s = getSharedPreferences("test", Context.MODE_PRIVATE);
			nName =  s.getString("name", "");
			Log.i("123", "nName" + nName);
			tex.setText(nName);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		findViewById(R.id.updateName).setOnClickListener(this);//名字
		tex = (TextView) findViewById(R.id.tex);
		tel = (TextView) findViewById(R.id.tel);
		Intent intent = getIntent();
		name = intent.getStringExtra("personName");
		tex.setText(name);
		phone = intent.getStringExtra("phoneNo");
		tel.setText(phone);
		
	}

	@Override
	public void back() {
		Intent intent = new Intent();
		setResult(1,intent);
		finish();
	}
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.updateName:
			Intent i = new Intent(this,MyselfActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("personName", name);
			i.putExtras(bundle);
			// Passes the originally received name, not nName.
			startActivityForResult(i, 0);
			break;

		default:
			break;
		}
		
	}

}
