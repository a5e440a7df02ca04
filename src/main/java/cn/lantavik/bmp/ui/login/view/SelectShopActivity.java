/*
 * Lets the user find a dealer and pick one of its stores. A typed dealer number goes to
 * SelectShopPresenter, or a number arrives through the EXTRA_GOSELSHOP extra or an update
 * broadcast. The presenter answers through the ISelectShopView callbacks: setSelectShopText stores
 * the dealer and fills the input, refreshData fills the list, and the load dialog methods show or
 * hide progress. Tapping a store sends the dealer name, the store name and a
 * "dealerNumber_storeNumber" key to LoginActivity, either by starting it or by returning a result.
 * onItemClick reads the dealer field, which only setSelectShopText assigns.
 */
package cn.lantavik.bmp.ui.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.adapter.SelectShopAdapter;
import cn.lantavik.bmp.bean2.Dealer;
import cn.lantavik.bmp.bean2.Store;
import cn.lantavik.bmp.common.TextWatcherImpl;
import cn.lantavik.bmp.ui.login.presenter.SelectShopPresenter;
import cn.lantavik.bmp.utils.CommonUtils;
import cn.lantavik.bmp.widget.dialog.LoadDialog;

import java.util.List;

@SuppressLint("DefaultLocale")
public class SelectShopActivity extends Activity implements ISelectShopView,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText etSelectShop;
	private Button btnDelete;
	private SelectShopAdapter selectShopAdapter;
	private ListView selectShopList;
	private LoadDialog loadDialog;
	private Context mContext;
	/**
	 * Set from the FROM_LOGIN extra in onCreate; onItemClick uses it to choose between starting
	 * LoginActivity and returning a result to the caller.
	 */
	private boolean isFromLogin = false;
	SelectShopPresenter sPresenter;
	/**
	 * The last dealer passed to setSelectShopText; onItemClick reads its name for the result.
	 */
	Dealer dealer;
	/**
	 * Every broadcast first dismisses the load dialog. The error action shows a toast, and the
	 * update action reloads dealer info and stores for the dealer number carried in
	 * EXTRA_STORE_UPDATE. Both branches move the cursor to the end of the input.
	 */
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissLoadDialog();
			String action = intent.getAction();
			if(action.equals("ACTION_STORES_REQUEST_ERROR")){
				
				intent.getStringExtra("EXTRA_NET_ERROR");
				Toast.makeText(SelectShopActivity.this,"无法获取经销商编号 ，请尝试检查\n编号是否正确！",Toast.LENGTH_SHORT).show();
				etSelectShop.setSelection(etSelectShop.getText().toString().length());
			} else if(action.equals("ACTION_STORES_REQUEST_UPDATE")){
				String dealerno = intent.getStringExtra("EXTRA_STORE_UPDATE");
				// Both loads are started together; their results come back separately through
				// setSelectShopText and refreshData.
				sPresenter.asyncLoadDealerInfo(dealerno);
				sPresenter.asyncLoadStores(dealerno);
				etSelectShop.setSelection(etSelectShop.getText().toString().length());
				
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is handed to the presenter and later to the adapter.
		mContext=this.getApplicationContext();
		sPresenter= new SelectShopPresenter(this, mContext);
		setContentView(R.layout.activity_select_shop);
		//添加协议提示界面
		initAgreementHintLayout();
		initView();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver();
		isFromLogin=getIntent().getBooleanExtra(LoginActivity.FROM_LOGIN, false);
		String selextra=getIntent().getStringExtra(LoginActivity.EXTRA_GOSELSHOP);
		// When the caller passes a dealer number, the dealer and its stores load at once, without
		// a search by the user.
		if(!TextUtils.isEmpty(selextra)){
			sPresenter.asyncLoadDealerInfo(selextra);
			sPresenter.asyncLoadStores(selextra);
		}
	}
	
	private void initAgreementHintLayout(){
		final SharedPreferences agreementPreferences= getSharedPreferences("is_show_agreement_hint_layout", MODE_PRIVATE);
		// Defaults to 0, so the hint dialog appears until a 1 has been stored.
		final int isShow =agreementPreferences.getInt("is_checked", 0);
		if(isShow!=1){
			final AlertDialog agreementHintDialog=new AlertDialog.Builder(this).create();
			View view=LayoutInflater.from(this).inflate(R.layout.agreement_hint_layout, null);
			agreementHintDialog.setView(view);
			final CheckBox checkBox =(CheckBox) view.findViewById(R.id.agreement_hint_is_show);
			// The box starts checked, so confirming without unchecking stores 1 and hides the hint
			// on later launches.
			if(!checkBox.isChecked()){
				checkBox.setChecked(true);
			}
			// Only the commit button closes the dialog by touch, so the preference is always
			// written when it is dismissed that way.
			agreementHintDialog.setCanceledOnTouchOutside(false);
			agreementHintDialog.show();
			final SharedPreferences.Editor editor =agreementPreferences.edit();
			
			agreementHintDialog.getWindow().findViewById(R.id.agreement_hint_commit_btn)
			.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(checkBox.isChecked()) {
						editor.putInt("is_checked",1);
					}else {
						editor.putInt("is_checked",0);
					}
					// commit writes synchronously, so the choice is saved before the dialog
					// closes.
					editor.commit();
					agreementHintDialog.dismiss();
				}
			});
		}
	}

	private void registerReceiver(){
		IntentFilter intentFilter =new IntentFilter();
		intentFilter.addAction("ACTION_STORES_REQUEST_UPDATE");
		intentFilter.addAction("ACTION_STORES_REQUEST_ERROR");
		registerReceiver(receiver, intentFilter);
	}
	private void initView() {
		etSelectShop = (EditText) findViewById(R.id.et_selectshop_input);
		selectShopList = (ListView) findViewById(R.id.lv_selectshop);
		btnDelete = (Button) findViewById(R.id.et_delete);
		selectShopList.setOnItemClickListener(this);
		findViewById(R.id.btn_selectshop_find).setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		etSelectShop.addTextChangedListener(new AddTextWatcher(btnDelete));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_selectshop_find:
			// The trimmed text is handed to the presenter unparsed.
			String valueText = etSelectShop.getText().toString().trim();
			sPresenter.shopFind(valueText);
			break;
		case R.id.et_delete:
			// Clearing fires AddTextWatcher with empty text, which also hides the button and
			// empties the list.
			etSelectShop.getText().clear();
			btnDelete.setVisibility(View.GONE);
			break;
			default:
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's items are Store objects.
		Store store = (Store) parent.getItemAtPosition(position);
		if (!isFromLogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(LoginActivity.EXTRA_DEALER_NAME, dealer.getDealerName());
			intent.putExtra(LoginActivity.EXTRA_STORE_NAME, store.getStoreName());
			intent.putExtra(LoginActivity.FORM_FIRST_SELSHOP, true);
			// Builds the login key as dealer number, underscore, store number; for example dealer
			// "1001" and store "05" give "1001_05".
			intent.putExtra(LoginActivity.EXTRA_NAME, new StringBuilder(String.valueOf(store.getDealerNumber())).append("_").append(store.getStoreNumber()).toString());
			startActivity(intent);
			this.finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra(LoginActivity.EXTRA_DEALER_NAME, dealer.getDealerName());
			intent.putExtra(LoginActivity.EXTRA_STORE_NAME, store.getStoreName());
			intent.putExtra(LoginActivity.FORM_FIRST_SELSHOP, false);
			intent.putExtra(LoginActivity.EXTRA_NAME, new StringBuilder(String.valueOf(store.getDealerNumber())).append("_").append(store.getStoreNumber()).toString());
			setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
	}


	@Override
	public void refreshData(List<Store> stores) {
		// The adapter is created on the first result and reused afterwards, so later results only
		// replace its data.
		if (selectShopAdapter != null) {
			selectShopAdapter.refreshData(stores);
		} else {
			selectShopAdapter = new SelectShopAdapter(mContext, stores);
			selectShopList.setAdapter(selectShopAdapter);
		}
	}

	@Override
	public boolean validateInternet() {

		return CommonUtils.validateInternet(this);
	}

	@Override
	public void showToastText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showLoadDialog(String text) {
		// One dialog is reused. The text is set only when it is hidden, so a call while it is
		// visible keeps the old text.
		if (loadDialog == null) {
			loadDialog = new LoadDialog(this, R.style.DialogNoTitleStyle);
		}
		if (!loadDialog.isShowing()) {
			loadDialog.setText(text);
			loadDialog.show();
		}
	}

	@Override
	public void dismissLoadDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
	@Override
	public void setSelectShopText(Dealer dealer) {
		// The dealer is stored even when its number or name is empty. The input is filled only
		// when both are present, as "number name", for example "1001 Eastside".
		this.dealer = dealer;
		String dealerName = dealer.getDealerName();
		String dealerNo = dealer.getDealerNumber();
		if(!TextUtils.isEmpty(dealerNo)&&!TextUtils.isEmpty(dealerName)){
		etSelectShop.setText(new StringBuilder(String.valueOf(dealerNo)).append(" ").append(dealerName).toString());
		etSelectShop.setSelection(etSelectShop.getText().toString().length());
		}
	}

	private class AddTextWatcher extends TextWatcherImpl {

		private Button btn;

		public AddTextWatcher(Button btn) {
			super();
			this.btn = btn;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear button shows while there is text.
			if (s.length() > 0) {
				btn.setVisibility(View.VISIBLE);

			} else {
				btn.setVisibility(View.GONE);
			}
			// Empty input also empties the list by passing null to the adapter.
			if (s.length() <= 0) {
				if (selectShopAdapter != null) {
					selectShopAdapter.refreshData(null);
				}
			}
		}
	}

}
