/*
 * Callbacks for the shop selection screen: loading dialog control, refreshing the store list,
 * checking the network, toast messages and showing the chosen dealer.
 */
package cn.lantavik.bmp.ui.login.view;

import cn.lantavik.bmp.bean2.Dealer;
import cn.lantavik.bmp.bean2.Store;

import java.util.List;

public interface ISelectShopView {
	
	  void showLoadDialog(String result);
	  
	  void dismissLoadDialog();

	  void refreshData(List<Store> stores);

	  boolean validateInternet();

	  void showToastText(String string);

	  void setSelectShopText(Dealer dealer);

}
