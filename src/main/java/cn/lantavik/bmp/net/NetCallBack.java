package cn.lantavik.bmp.net;

/**
 * 异步请求回调，返回原始数据
 */
public interface NetCallBack {
	/**
	 * @param result 服务器返回的原始数据
	 * @param executeStatus 执行状态，"0"为成功
	 */
	void onSuccess(String result, String executeStatus);

	/** 服务器返回失败 */
	void onException(String errorCode, String errorMsg);

	/** 网络或数据格式错误 */
	void onError(Exception e);
}
