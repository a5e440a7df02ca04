/*
 * About screen showing the app version and whether an update exists. onCreate first draws the
 * cached "app_update" flag, so a state shows at once, and then calls checkUpdateSelf to ask the
 * Umeng update service for the live status. That callback redraws the label and writes the flag
 * back, and UserFrament reads the same flag for its red dot. Tapping the label while it reads
 * "有版本可更新" opens a confirm dialog. Confirming runs checkUpdatemy, which queries again and then
 * downloads or installs the package.
 */
package cn.lantavik.bmp.ui.user.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.utils.CUtil;
import cn.lantavik.bmp.utils.CommonUtils;
import cn.lantavik.bmp.widget.dialog.SimpleAlertDailog;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

@NavigationConfig(isShow = true, showLeft = true, titleValue = "关于")
public class UpdateVerActivity extends BaseActivity implements View.OnClickListener {
	
	private Context mContext;
	private ImageView updateTipImage;
	private TextView updateActionText ;
	private TextView versionShow;
	private TextView versionTitleText;
	private boolean hasUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_update_ver);
		mContext = this.getApplicationContext();
		
		initView();
		
		Boolean isUpdate =  BmpPrefUtil.getBoolean("app_update", false);
		if(isUpdate){
			updateActionText.setTextColor(Color.RED);
			updateActionText.setText("有版本可更新");
			// initView's setOnClickListener already made the view clickable. These calls set
			// clickability explicitly for each state.
			updateActionText.setClickable(true);
			updateTipImage.setVisibility(View.VISIBLE);
			
		}else{
			updateActionText.setClickable(false);
			updateActionText.setTextColor(Color.BLACK);
			updateActionText.setText("已是最新版本");
			updateTipImage.setVisibility(View.GONE);
		}
		checkUpdateSelf();
	}
	
	private void initView() {
		updateTipImage = (ImageView) findViewById(R.id.tishi);
		updateActionText = (TextView)findViewById(R.id.version_func_show);
		updateTipImage.setVisibility(View.GONE);
		updateActionText.setOnClickListener(this);
		
		versionShow = (TextView) findViewById(R.id.tv_about_version);
		// The version name is looked up through the application context stored in onCreate, so
		// initView must run after mContext is set.
		versionShow.setText(CUtil.getAppVersionName(mContext));
		versionTitleText  = (TextView)findViewById(R.id.version_text_show);
		versionTitleText.setText("版本更新");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.version_func_show:
		
				// Rapid repeat taps are dropped here, so a burst of taps cannot stack several
				// confirm dialogs.
				if(CommonUtils.isFastDoubleClick()){
					return;
				}
				// The visible label is the only state checked here, so the literal must match
				// exactly the text set in onCreate and in checkUpdateSelf's listener, or the
				// dialog never opens.
				if (updateActionText.getText().toString().trim().equals("有版本可更新")) {
					SimpleAlertDailog simpleAlertDailog = 
							new SimpleAlertDailog(UpdateVerActivity.this,
									R.style.DialogNoTitleStyle);
					simpleAlertDailog.setOnConfirmClickListener(new SimpleAlertDailog.OnConfirmClickListener() {
						
						@Override
						public void onClick(View v, Dialog d) {
							Toast.makeText(UpdateVerActivity.this, "正在更新中...", Toast.LENGTH_SHORT).show();
							// Confirming starts a fresh check rather than reusing the earlier
							// result, because the download or install decision is made inside
							// checkUpdatemy's own callback.
							checkUpdatemy();
						}
					});
					simpleAlertDailog.setOnCancelClickListener(new SimpleAlertDailog.OnCancelClickListener() {

						@Override
						public void onClick(View v, Dialog d) {
							
						}
					});
					simpleAlertDailog.setTitle("更新提示");
					simpleAlertDailog.setText("是否继续更新？");
					simpleAlertDailog.show();
					
				}
				break;
		
		}

	}
	

	 /** 
     * 友盟检测更新，结果保存到 app_update
     */  
	public void checkUpdateSelf() {
	    // Auto popup is turned off so that the result reaches only the listener below, and this
	    // screen draws its own update state.
	    UmengUpdateAgent.setDefault();
	    // 设置为非自动更新  
	    UmengUpdateAgent.setUpdateAutoPopup(false); // 是否使用内置更新提示框，参数为boolean值。  
	    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {  
				@Override  
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) { 
					// Only status 0 is treated as an available update. Every other status,
					// including a failed check, shows "已是最新版本" and stores false.
					if (updateStatus == 0) {  
			            updateActionText.setClickable(true);
			            updateActionText.setTextColor(Color.RED);
			            updateActionText.setText("有版本可更新");
			            updateTipImage.setVisibility(View.VISIBLE);
			            BmpPrefUtil.putBoolean("app_update", true);
			        } else {  
			            updateActionText.setClickable(false);
			            updateActionText.setTextColor(Color.BLACK);
			            updateActionText.setText("已是最新版本");
			            updateTipImage.setVisibility(View.GONE);
			            BmpPrefUtil.putBoolean("app_update", false);
			        }
				}  
		});  
	    UmengUpdateAgent.forceUpdate(mContext); 
	}

	public void checkUpdatemy() {
	    // The listener is registered before forceUpdate so that this request's answer reaches the
	    // download/install logic rather than checkUpdateSelf's display logic.
	    UmengUpdateAgent.setDefault();  
	    UmengUpdateAgent.setUpdateAutoPopup(false);  
	    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {  
				@Override  
				public void onUpdateReturned(int updateStatus,  
						UpdateResponse updateInfo) {  
					UpdateResponse up =updateInfo;
					// The already-downloaded file is looked up before the status is checked. When
					// the status is 0, a null file starts a download and a non-null file starts
					// installation; exactly one of the two runs.
					File  file=UmengUpdateAgent.downloadedFile(mContext, updateInfo);
					if (updateStatus == 0) {  
			            if(file==null){
			            	UmengUpdateAgent.startDownload(mContext, up);
			            }if(file!=null){
			            	UmengUpdateAgent.startInstall(mContext, file);
			            }
			        } 
				}  
		});  
	    UmengUpdateAgent.forceUpdate(mContext); 
	}
	
	
	@Override
	public void back() {
		super.back();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
