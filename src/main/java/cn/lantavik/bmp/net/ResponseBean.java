package cn.lantavik.bmp.net;

/**
 * 服务器返回的统一格式：executeStatus 为 "0" 表示成功，values 为返回数据
 */
public class ResponseBean<T> {
	private String executeStatus;
	private String errorCode;
	private String errorMsg;
	private T values;

	public ResponseBean() {
	}

	public boolean isSuccess() {
		return HttpUtil.isSuccess(executeStatus);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public T getValues() {
		return values;
	}
}
