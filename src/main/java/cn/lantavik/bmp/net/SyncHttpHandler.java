package cn.lantavik.bmp.net;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.utils.CommonUtils;
import cn.lantavik.bmp.utils.Tools;

import com.google.gson.Gson;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 同步请求类
 */
public class SyncHttpHandler {
	private Gson mGson;

	/**
	 * The Gson instance is created per handler, and getInstance keeps only one handler.
	 */
	private SyncHttpHandler(){
		mGson = new Gson();
	}
	
	/**
	 * Media types used for request bodies; JSON is also the type of the empty body sent when a
	 * POST has no payload.
	 */
	public static class MIME {
		public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		public static final MediaType STREAM = MediaType.parse("application/octet-stream");
	}

	private static OkHttpClient mOkHttpClient = null;
	private static SyncHttpHandler mInstance = null;

	/**
	 * Must run only after mOkHttpClient is assigned, since every line here configures that shared
	 * client.
	 */
	private static void init() {
		//连接超时
		mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
		//写入超时
		mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
		//读取超时
		mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);

		// The pool's first argument caps idle connections kept for reuse; the second is the
		// keep-alive duration passed as is.
		ConnectionPool connectionPool;

		//可用内存不大于120时，减少最大连接数
		if (CommonUtils.getAvailableMemory(BApplication.mContext) > 120) {
			// More than 120 units of available memory keeps up to 10 idle connections; 120 or less
			// keeps 5.
			connectionPool = new ConnectionPool(10,9999);
		} else {
			connectionPool = new ConnectionPool(5,9999);
		}

		// The pool replaces the client's default, so all requests from this handler share it.
		mOkHttpClient.setConnectionPool(connectionPool);
	}

	/**
	 * Creates the handler, the client and its configuration together on first use; later calls
	 * return the same objects.
	 */
	public static synchronized SyncHttpHandler getInstance() {
		if (mInstance == null) {
			mInstance = new SyncHttpHandler();
			mOkHttpClient = new OkHttpClient();
			init();
		}
		return mInstance;
	}
	/**
	 * get请求
	 * @param url 请求url
	 * @return
	 * @throws Exception
     */
	public String get(String url)throws Exception {
		return get(url,null,null);
	}
	/**
	 * get请求
	 * @param url 请求url
	 * @param para 请求参数
	 * @return
	 * @throws Exception
	 */
	public String get(String url, Map<String,String> para)throws Exception {
		return get(url,para,null);
	}
	/**
	 * get请求
	 * @param url 请求url
	 * @param tag 请求标签
	 * @return
	 * @throws Exception
	 */
	public String get(String url,String tag)throws Exception {
		return get(url,null,tag);
	}
	/**
	 * get请求(同步请求)
	 * @param url 请求url
	 * @param para 请求参数
	 * @param tag 请求标签
	 * @return
	 */
	public String get(String url,Map<String,String> para,String tag)throws Exception {
		// Fails before any network work when the url is null.
		if(url == null){
			throw new Exception("请求的参数不能为null");
		}
		// The formatted parameter string is appended to the url as given, so the url should not
		// already carry a query the result would conflict with.
		String paraStr = HttpUtil.formatPara(para);
		url = url + paraStr;
		//若已存在相同标签的请求，则取消请求
		if(tag != null){
			// Cancelling by the same tag before building means a newer request with this tag
			// supersedes an older one still in flight.
			mOkHttpClient.cancel(tag);
		}
		Request.Builder requestBuilder = new Request.Builder().url(url).tag(tag);

		// The token header is added only when login info exists and its token is non-empty;
		// otherwise the request goes out without it.
		if(BMPAppManager.getLoginInfo()!=null&&!Tools.isEmpty(BMPAppManager.getLoginInfo().getToken())){
			requestBuilder.header("access-token", BMPAppManager.getLoginInfo().getToken());
		}
		Request request = requestBuilder.build();
		return httpRequestExecute(request);
	}

	/**
	 * post请求
	 * @param url 请求URL
	 * @throws Exception
	 */
	public String post(String url) throws Exception {
		// The cast picks the JSONObject overload; without it the call with a bare null would be
		// ambiguous among the two-argument post methods.
		return post(url, (JSONObject)null);
	}
	/**
	 * post请求
	 * @param url 请求URL
	 * @param tag 标签
	 * @throws Exception
	 */
	public String post(String url,String tag) throws Exception {
		// Same cast as above, choosing the JSONObject plus tag overload.
		return post(url, (JSONObject)null,tag);
	}
	/**
	 * post提交请求
	 * @param url 请求
	 * @param bean 提交的对象
	 ***/
	public String post(String url, Object bean) throws Exception {
		return post(url, bean, null);
	}
	/**
	 * post提交请求
	 * @param url 请求
	 * @param para 提交的参数
	 ***/
	public String post(String url, Map<String,String> para)throws Exception {
		return post(url,para,null);
	}

	/**
	 * post提交json格式的表单
	 * @param url
	 * @param jsonObj 要提交的json对象
	 * @return
     * @throws Exception
     */
	public String post(String url, JSONObject jsonObj)throws Exception {
		// The String cast on null selects the tag overload rather than the generic dataType one.
		return post(url, jsonObj, (String) null);
	}

	/**
	 * post提交
	 * @param url 请求url
	 * @param bean 提交的对象
	 * @param tag 请求标签（取消请求时使用）
	 * @return
	 */
	public String post(String url, Object bean, String tag) throws Exception {
		//将提交的对象转换成请求体
		RequestBody formBody = HttpUtil.beanToBody(bean);
		return post(url,formBody,tag);
	}
	/**
	 * post提交
	 * @param url 请求url
	 * @param para 提交参数
	 * @param tag 请求标签（取消请求时使用）
	 * @return
	 */
	public String post(String url, Map<String,String> para, String tag)throws Exception {
		//将提交的参数转换成请求体
		RequestBody formBody = HttpUtil.mapToBody(para);
		return post(url,formBody,tag);
	}

	/**
	 * post提交
	 * @param url
	 * @param jsonObj 提交的json参数
	 * @param tag
     * @return
     * @throws Exception
     */
	public String post(String url, JSONObject jsonObj, String tag)throws Exception{
		RequestBody formBody = HttpUtil.jsonToBody(jsonObj);
		return post(url, formBody, tag);
	}
	/**
	 * post提交json参数并将返回结果转换成指定对象
	 * @param url
	 * @param jsonObj 提交的json参数
	 * @param dataType 返回的对象类型
     * @param <T>
     * @return
     * @throws Exception
     */
	public <T> T post(String url, JSONObject jsonObj, T dataType)throws Exception{
		return post(url,jsonObj,dataType,null);
	}
	/**
	 * post提交json参数并将返回结果自动转换成指定对象
	 * @param url
	 * @param jsonObj 提交的json参数
	 * @param dataType 返回的对象模型
	 * @param tag 请求标签
     * @param <T>
     * @return
     * @throws Exception
     */
	public <T> T post(String url, JSONObject jsonObj,T dataType,String tag)throws Exception{
		RequestBody formBody = HttpUtil.jsonToBody(jsonObj);
		String result = post(url,formBody,tag);
		// dataType serves as the target model for conversion; the raw response text is what gets
		// converted.
		return HttpUtil.toBean(dataType,result);
	}
	/**
	 * post提交json参数并将返回结果自动转换成指定类型对象
	 * @param url
	 * @param jsonObj 提交的json参数
	 * @param typeOfT 返回的对象类型
     * @param <T>
     * @return
     * @throws Exception
     */
	public <T> T post(String url, JSONObject jsonObj, Class<T> typeOfT)throws Exception{
		return post(url,jsonObj,typeOfT,null);
	}
	/**
	 * post提交json参数并将返回结果自动转换成指定类型对象
	 * @param url
	 * @param jsonObj 提交的json参数
	 * @param typeOfT 返回的对象类型
	 * @param tag 请求标签
     * @param <T>
     * @return
     * @throws Exception
     */
	public <T> T post(String url, JSONObject jsonObj, Class<T> typeOfT,String tag)throws Exception{
		//将提交的json参数转换成请求体
		RequestBody formBody = HttpUtil.jsonToBody(jsonObj);
		String result = post(url,formBody,tag);
		// Conversion runs only after httpRequestExecute has accepted the response, so its
		// exceptions surface first.
		return HttpUtil.toBean(typeOfT,result);
	}

	/**
	 * post请求执行
	 * @param url 请求
	 * @param body 提交的表单
	 * @param tag 请求标签
     * @return
     * @throws Exception
     */
	private String post(String url,RequestBody body,String tag)throws Exception{
		if (url == null) {
			throw new Exception("请求的参数不能为null");
		}
		//若已存在相同标签的请求，则取消请求
		if(tag != null){
			mOkHttpClient.cancel(tag);
		}
		// A null body becomes an empty JSON body because a POST request needs a body.
		body = body == null?RequestBody.create(MIME.JSON, ""):body;
		Request.Builder requestBuilder =  new Request.Builder().url(url).post(body).tag(tag);
		//若已存入登陆数据，则加入token
		if(BMPAppManager.getLoginInfo()!=null&&!Tools.isEmpty(BMPAppManager.getLoginInfo().getToken())){
			requestBuilder.header("access-token", BMPAppManager.getLoginInfo().getToken());
		}
		Request request = requestBuilder.build();

		return httpRequestExecute(request);
	}
	/**
	 * 请求执行
	 * @param request 提交的请求内容
	 * @return
	 */
	private String httpRequestExecute(Request request)throws Exception{
		try{
			// Runs synchronously and blocks the calling thread until the response or a timeout.
			Response response = mOkHttpClient.newCall(request).execute();
			String exMsg = null;
			String result = null;
			JSONObject jsonObject = null;

			// A missing response, missing body or non-2xx status all report the same network
			// message.
			if (response == null  || response.body() == null  || !response.isSuccessful()) {
				exMsg = "请求网络异常!";
				if (response != null && response.body() != null)
					response.body().close();// 未读的响应也要关闭，释放连接
			}
			if (exMsg == null){
				try {
					// The body can be read only once, so the text is kept in result and reused for
					// parsing and the return value.
					result = response.body().string();
				} catch (IOException e) {
					exMsg = "请求网络异常!";
				}
			}

			if (exMsg == null){
				try {
					// Any body that is not a JSON object, including an empty body, is reported as
					// a bad server format.
					jsonObject = new JSONObject(result);
				} catch (Exception e) {
					exMsg = "服务器返回信息格式有误!";
				}
			}
			// optString yields an empty string for absent keys, so these are null only when
			// parsing failed.
			String executeStatus = jsonObject == null ? null : jsonObject.optString("executeStatus");
			String errorCode = jsonObject == null ? null : jsonObject.optString("errorCode");

			if (exMsg == null && !"0".equals(executeStatus) && "00000000".equals(errorCode)) {
				exMsg = "服务器返回信息格式有误!";
			}
			if (exMsg != null) {
				throw new Exception(exMsg);
			}else{
				return result;
			}
		}
		catch (IOException e) {
			// IOException from execute, including a cancelled call, is rethrown with the network
			// message.
			throw new Exception("请求网络异常!");
		}
	}

	/**
	 * 根据tag来取消网络请求
	 * @param tag 请求tag标示
	 */
	public void cancalByTag(String tag){
		mOkHttpClient.cancel(tag);
	}
}
