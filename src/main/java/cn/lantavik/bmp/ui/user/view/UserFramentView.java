/*
 * Operations a user screen's view exposes: a network check, showing and dismissing a loading
 * dialog, and toast messages.
 */
package cn.lantavik.bmp.ui.user.view;

public interface  UserFramentView {

	/**
	 * 网络检验
	 */
	public boolean validateInternet();

	/** 显示加载对话框 */
	public void showLoadDialog(String msg);

	/** 关闭加载对话框 */
	public void dismissLoadDialog();

	public void showToastText(String msg);
}
