/*
 * Callbacks through which a login presenter drives the loading dialog and reports login errors.
 */
package cn.lantavik.bmp.ui.login.view;

public interface ILoginView {
	
	  void showLoadDialog();
	  
	  void dismissLoadDialog();
	  
	  void loginError(String msg);

}
