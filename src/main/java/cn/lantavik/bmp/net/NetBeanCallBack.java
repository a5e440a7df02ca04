package cn.lantavik.bmp.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 异步请求回调，values 转换成指定对象后返回
 */
public abstract class NetBeanCallBack<T> {

	public abstract void onSuccess(T values, String executeStatus);

	/** 服务器返回失败 */
	public abstract void onException(String errorCode, String errorMsg);

	/** 网络或数据格式错误 */
	public abstract void onError(Exception e);

	/**
	 * 匿名子类声明的 values 类型
	 */
	Type getValuesType() {
		return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}
}
