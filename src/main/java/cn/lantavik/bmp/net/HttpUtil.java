package cn.lantavik.bmp.net;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求参数与返回数据的转换
 */
public class HttpUtil {
	private static final Gson mGson = new Gson();

	/**
	 * 执行状态是否成功
	 */
	public static boolean isSuccess(String executeStatus) {
		return "0".equals(executeStatus);
	}

	/**
	 * 参数拼接成 ?k=v&k=v
	 */
	public static String formatPara(Map<String, String> para) {
		if (para == null || para.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder("?");
		try {
			for (Map.Entry<String, String> entry : para.entrySet()) {
				if (sb.length() > 1) {
					sb.append("&");
				}
				sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static RequestBody jsonToBody(JSONObject jsonObj) {
		if (jsonObj == null) {
			return null;
		}
		return RequestBody.create(SyncHttpHandler.MIME.JSON, jsonObj.toString());
	}

	public static RequestBody beanToBody(Object bean) {
		if (bean == null) {
			return null;
		}
		return RequestBody.create(SyncHttpHandler.MIME.JSON, mGson.toJson(bean));
	}

	public static RequestBody mapToBody(Map<String, String> para) {
		if (para == null) {
			return null;
		}
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Map.Entry<String, String> entry : para.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}

	/**
	 * 按匿名子类的泛型类型转换，如 new ResponseBean&lt;LoginInfo&gt;(){}
	 */
	public static <T> T toBean(T dataType, String json) {
		Type type = dataType.getClass().getGenericSuperclass();
		return mGson.fromJson(json, type);
	}

	public static <T> T toBean(Class<T> cls, String json) {
		return mGson.fromJson(json, cls);
	}

	/**
	 * 取出返回数据中的 values
	 */
	public static String getValuesJson(String result) throws Exception {
		JSONObject obj = new JSONObject(result);
		return obj.optString("values");
	}
}
