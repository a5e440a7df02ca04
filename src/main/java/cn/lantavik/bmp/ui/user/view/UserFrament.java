/*
 * "Me" tab fragment. It shows the user's name and phone plus store name, address and phone from
 * BMPAppManager's login info, and a red dot when the cached "app_update" flag is true. Its rows
 * open the profile, notification settings, password change and about screens, and one row logs
 * out. The profile screen is opened for result with code 0, and result 1 refreshes the name. A
 * guide dialog appears on the first visit only, gated by the "KEY_ME_GUIDE_VIEW" preference.
 */
package cn.lantavik.bmp.ui.user.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.Store;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefSettings;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.ui.fragment.BaseFragment;
import cn.lantavik.bmp.ui.login.view.LoginActivity;
import cn.lantavik.bmp.utils.CommonUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 个人界面
 *
 */
@NavigationConfig(isShow = true, showLeft = false, titleId = R.string.tab_04)
public class UserFrament extends BaseFragment implements View.OnClickListener {

	private TextView personName, phoneNo;//呢称  电话
	private TextView storeName, storePhone, storeAdress;
	private List<Store> stores;// 所有门店信息

	private Context mContext;
	private String nName;
	private ImageView update_point;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 comes from the set_info_lay row. MyselfActivity.back always returns 1, so the
		// name is re-read after every return through it.
		switch (requestCode) {
		case 0:
			if (resultCode == 1) {
				nName = BMPAppManager.getLoginInfo().getFullName();
				personName.setText(nName);
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this.getActivity().getApplicationContext();
		
		View view = inflater.inflate(R.layout.frg_home_user, container, false);
		
		// initView must run before initData, because initData writes into the TextViews that
		// initView looks up.
		initView(view);
		initData();
		
		initMenu();
		
		return view;
	}
	
	//添加新特性 提示
	private void initMenu() {
		// The flag is set to true right after the dialog is shown, so the guide appears only once,
		// however it is closed.
		Boolean isread = BmpPrefUtil.getBoolean("KEY_ME_GUIDE_VIEW", false);
		if (!isread) {
			
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.mine_guide, null);
			
			final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
			dialog.setContentView(contentView);
			dialog.show();
			
			BmpPrefUtil.putBoolean("KEY_ME_GUIDE_VIEW", true);
			Button btn = (Button) contentView.findViewById(R.id.button1);
			
			TextView name1 = (TextView) contentView.findViewById(R.id.personName1);
			name1.setText(BMPAppManager.getLoginInfo().getFullName());
			TextView phone1 = (TextView) contentView.findViewById(R.id.phoneNo1);
			phone1.setText(BMPAppManager.getLoginInfo().getMobile());
			
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}
	}

	private void initView(View view) {
		personName = (TextView) view.findViewById(R.id.personName);
		phoneNo = (TextView) view.findViewById(R.id.phoneNo);
		storeName = (TextView) view.findViewById(R.id.nn);
		storePhone = (TextView) view.findViewById(R.id.storePhone);
		storeAdress = (TextView) view.findViewById(R.id.adress);
		update_point = (ImageView)view.findViewById(R.id.update_point);
		
		// This only turns the dot on. When the flag is false, the dot keeps the visibility set by
		// the layout.
		Boolean isUpdate =  BmpPrefUtil.getBoolean("app_update", false);
		if(isUpdate){
			update_point.setVisibility(View.VISIBLE);
		}

		view.findViewById(R.id.base_exit).setOnClickListener(this);
		view.findViewById(R.id.copy).setOnClickListener(this);
		view.findViewById(R.id.set_info_lay).setOnClickListener(this);
		view.findViewById(R.id.setting_func02).setOnClickListener(this);
		view.findViewById(R.id.setting_func03).setOnClickListener(this);
		view.findViewById(R.id.setting_func04).setOnClickListener(this);
	}

	private void initData() {
		personName.setText(BMPAppManager.getLoginInfo().getFullName());
		phoneNo.setText(BMPAppManager.getLoginInfo().getMobile());
		storeName.setText(BMPAppManager.getLoginInfo().getStoreName());// 单店
		storeAdress.setText(BMPAppManager.getLoginInfo().getAddress());// 单店
		storePhone.setText(BMPAppManager.getLoginInfo().getStorePhone());// 单店
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_info_lay:
			MobclickAgent.onEvent(mContext, "myselfInfo");
			Intent i = new Intent(getActivity(), MyselfActivity.class);
			startActivityForResult(i, 0);
			break;
		case R.id.copy:
			MobclickAgent.onEvent(mContext, "copyContent");
			// The analytics event above is logged even for taps that this guard drops.
			if(!CommonUtils.isFastDoubleClick()){
				// The clipboard gets three lines: store name, store phone, then address. For
				// example, "Shop A", "123" and "1 Main St" become "Shop A\n123\n1 Main St".
				String content = BMPAppManager.getLoginInfo().getStoreName() + "\n"
						+ BMPAppManager.getLoginInfo().getStorePhone() + "\n"
						+ BMPAppManager.getLoginInfo().getAddress();
				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content);
				Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.setting_func02: // 消息提醒
			Intent msgnofity = new Intent(this.getActivity(), MsgNotifyActivity.class);
			this.startActivity(msgnofity);
			break;
		case R.id.setting_func03: // 修改密码
			Intent modifyIntent = new Intent(this.getActivity(), ModifyPwdActivity.class);
			this.startActivity(modifyIntent);
			break;
		case R.id.setting_func04: // 关于--版本
			// Only the dot is hidden here; "app_update" is left unchanged. A recreated view shows
			// the dot again if the flag is still true.
			update_point.setVisibility(View.GONE);
			Intent intentAbout = new Intent(this.getActivity(), UpdateVerActivity.class);
			this.startActivity(intentAbout);
			break;
		case R.id.base_exit:// 退出
			MobclickAgent.onEvent(mContext, "baseExit");
			// Logout writes null to both stored entries before restarting into LoginActivity, so
			// the next start has no saved login to reuse.
			BmpPrefUtil.putString(BmpPrefSettings.SETTINGS_REGIST_AUTO.getId(), null);
			BmpPrefUtil.putString(BmpPrefSettings.SETTINGS_LOGIN_INFO.getId(), null);
			CommonUtils.finishProgramRestart(getActivity(), LoginActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存图片到系统相册
	 */
	private String saveImgToAlbum(Bitmap bmp) {
		// Returns null when bmp is null or the MediaStore insert yields no URL. Otherwise it turns
		// the returned content URI into a file path.
		String filePath = null;
		if (bmp != null) {
			// The image is inserted with an empty title and description. The returned string is a
			// content URI, not a file path.
			String url = MediaStore.Images.Media.insertImage(this.getActivity().getContentResolver(), bmp, "", "");
			if (url != null) {
				filePath = getFilePathByContentResolver(Uri.parse(url));
			}
		}
		return filePath;
	}

	private String getFilePathByContentResolver(Uri uri) {
		String filePath = null;
		if (null == uri) {
			return null;
		}
		// A null cursor is raised as IllegalArgumentException rather than returned as null. A
		// cursor with no rows gives a null path.
		Cursor c = this.getActivity().getContentResolver().query(uri, null, null, null, null);
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri + " returns null result.");
		}
		if ((c.moveToNext())) {
			// Only the first row's DATA column is read, because the URI names a single image.
			filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
		c.close();
		return filePath;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
