/*
 * Sends JSON POST requests through SyncHttpHandler on a new background thread for each call, then
 * posts the outcome to the main thread. Each reply is read as a JSON object whose executeStatus
 * picks onSuccess or onException, the latter with errorCode and errorMsg. Transport or parse
 * failures go to onError. NetCallBack receives the raw reply text, while NetBeanCallBack receives
 * values converted to the callback's type; since each call has its own thread, callbacks of
 * different calls may arrive in any order.
 */
package cn.lantavik.bmp.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 异步请求类，请求在后台线程执行，结果回调到主线程
 */
public class HttpHandler {
	private static HttpHandler mInstance;
	/**
	 * Bound to the main Looper, so every callback runs on the UI thread whichever thread called
	 * post.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Gson mGson = new Gson();

	public static synchronized HttpHandler getInstance() {
		if (mInstance == null) {
			mInstance = new HttpHandler();
		}
		return mInstance;
	}

	/**
	 * post提交json参数，返回原始数据
	 */
	public void post(final String url, final JSONObject jsonObj, final NetCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String result = SyncHttpHandler.getInstance().post(url, jsonObj);
					// A reply that is not a JSON object throws here and ends in onError, not
					// onException.
					final JSONObject obj = new JSONObject(result);
					final String executeStatus = obj.optString("executeStatus");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (HttpUtil.isSuccess(executeStatus)) {
								callBack.onSuccess(result, executeStatus);
							} else {
								callBack.onException(obj.optString("errorCode"), obj.optString("errorMsg"));
							}
						}
					});
				} catch (final Exception e) {
					postError(callBack, e);
				}
			}
		}).start();
	}

	/**
	 * post提交json参数，values 转换成对象
	 */
	public <T> void post(String url, JSONObject jsonObj, NetBeanCallBack<T> callBack) {
		// Chosen by overload resolution for a JSONObject body; postBean also checks the runtime
		// type, so a JSONObject passed as Object is still sent as JSON.
		postBean(url, jsonObj, callBack);
	}

	/**
	 * post提交对象（转成json），values 转换成对象
	 */
	public <T> void post(String url, Object bean, NetBeanCallBack<T> callBack) {
		postBean(url, bean, callBack);
	}

	private <T> void postBean(final String url, final Object body, final NetBeanCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = body instanceof JSONObject
							? SyncHttpHandler.getInstance().post(url, (JSONObject) body)
							: SyncHttpHandler.getInstance().post(url, body);
					final JSONObject obj = new JSONObject(result);
					final String executeStatus = obj.optString("executeStatus");
					// Conversion runs on the worker thread and only on success; values text that
					// does not fit the type throws and reaches onError.
					final T values = HttpUtil.isSuccess(executeStatus)
							? mGson.<T>fromJson(obj.optString("values"), callBack.getValuesType()) : null;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (HttpUtil.isSuccess(executeStatus)) {
								callBack.onSuccess(values, executeStatus);
							} else {
								callBack.onException(obj.optString("errorCode"), obj.optString("errorMsg"));
							}
						}
					});
				} catch (final Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onError(e);
						}
					});
				}
			}
		}).start();
	}

	private void postError(final NetCallBack callBack, final Exception e) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onError(e);
			}
		});
	}
}
