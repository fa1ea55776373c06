/*
 * Sends form-encoded POSTs to the shop's mobile API, multipart uploads and a geocoding lookup on
 * background threads, and reports each stage to the Handler given through initHandler. Each
 * request first sends START, then SUCCEED with the response body for HTTP 200, or else ERROR.
 * Every message carries the method name in its data bundle and the stage code in arg1. call and
 * getLocation run on the ConnectionManager pool and callImg runs on its own thread; all three shut
 * down the current pool in their finally block. initHandler must be called first, because
 * sendHandlerMessage uses the handler without a null check.
 */
package com.evrevia.android.http;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evrevia.android.ui.SGoodsSoundActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpConnector {
	/**
	 * Stage codes carried in Message.arg1 and matched by HttpHandler; protected access also gives
	 * package access, so that handler can read them.
	 */
	protected static final int HTTP_CONNECTOR_START=0;
	protected static final int HTTP_CONNECTOR_ERROR=1;
	protected static final int HTTP_CONNECTOR_SUCCEED=2;

	public static final String HOST_URL = "https://shop.example";
	/**
	 * call and callImg append the method name to this prefix, e.g. call("all_product", ...) posts
	 * to the same address as AQUICKORDER_URL.
	 */
	public static final String WEBSERVICE_HOST = HOST_URL + "/mobileapi/";
	public static final String AQUICKORDER_URL = HOST_URL+"/mobileapi/all_product";

	private static HttpConnector INSTANCE; // 当前类实例

	private Handler handler;
	
	private HttpConnector(){
		
		
	}

	/**
	 * Each returned object keeps its own handler, so initHandler must be called on the same object
	 * that is later used for requests.
	 */
	public static HttpConnector getInstance() {
		if (INSTANCE != null) { // 如果内存中有已有的该类的实例
			return INSTANCE;
		}
		return new HttpConnector(); // 内存中还没有该类的实例，需要创建
	}

	public void initHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returns the same list unchanged; because call casts the result to ArrayList, callers must
	 * pass an ArrayList or null.
	 */
	public List<BasicNameValuePair> base64param(List<BasicNameValuePair> params){
		return params;
	}
	
	public void call(final String method, final List<BasicNameValuePair> requestParams) {
		final ArrayList<BasicNameValuePair> params = (ArrayList<BasicNameValuePair>) base64param(requestParams);
		ConnectionManager.getInstance().push(new Runnable() {
			@Override
			public void run() {
				HttpPost httpPost = null;// Post请求
				HttpResponse httpResponse = null;// 要返回的服务器端Response包装

				// START is sent before any network work, so listeners receive it even when the
				// request later fails.
				sendHandlerMessage(method, HTTP_CONNECTOR_START, null);
				
				String url = WEBSERVICE_HOST + method;
				HttpClient httpClient = new DefaultHttpClient();
				// Both the connect timeout and the socket-read timeout are 20 seconds; exceeding
				// either throws, and the catch below reports it as ERROR.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
				httpPost = new HttpPost(url);
				try {
					// With null or empty params the POST is sent without a body.
					if (params != null && params.size() != 0) {
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
						httpPost.setEntity(entity);
					}

					Log.i("auth", url);
					httpResponse = httpClient.execute(httpPost);
					System.out.println(httpResponse.getStatusLine().getStatusCode());
					// Only status 200 counts as success; any other code, including other 2xx
					// codes, is reported with the fixed failure text.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 得到返回的字符串
						String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						sendHandlerMessage(method, HTTP_CONNECTOR_SUCCEED, result);
					} else {
						sendHandlerMessage(method, HTTP_CONNECTOR_ERROR, "信息获取失败");
					}
				} catch (Exception e) {
					// Any exception, timeouts included, produces the same ERROR text, so the
					// listener cannot tell a network failure from a non-200 reply.
					sendHandlerMessage(method, HTTP_CONNECTOR_ERROR, "信息获取失败");
				} finally {
					// 最后要关闭httpClient
					httpClient.getConnectionManager().shutdown();
					// Shuts down the current pool; tasks already submitted to it still run, and
					// later pushes go to a new pool that getInstance creates.
					ConnectionManager.getInstance().stop();
				}
			}
		});
	}

	/**
	 * 上传图像文件类型的请求
	 * 
	 * @param method
	 * @param entity
	 */
	public void callImg(final String method, final MultipartEntity entity) {
		// Runs on a dedicated thread instead of the pool and uses 40-second timeouts for the
		// upload.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpPost httpPost = null;// Post请求
				HttpResponse httpResponse = null;// 要返回的服务器端Response包装

				sendHandlerMessage(method, HTTP_CONNECTOR_START, null);

				String url = WEBSERVICE_HOST + method;
				httpPost = new HttpPost(url);
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 40000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 40000);
				try {
					httpPost.setEntity(entity);
					httpResponse = httpClient.execute(httpPost);
					System.out.println(httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 得到返回的字符串
						String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						sendHandlerMessage(method, HTTP_CONNECTOR_SUCCEED, result);
					} else {
						sendHandlerMessage(method, HTTP_CONNECTOR_ERROR, "信息获取失败");
					}
				} catch (Exception e) {
					// 当连接超时或者读取超时触发
					if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
						// A connect or read timeout is not reported for this method; instead a
						// voice_order_is_exist query carrying SGoodsSoundActivity.guid goes
						// through call, and its result reaches the handler under that method name.
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("guid", SGoodsSoundActivity.guid));
						call("voice_order_is_exist", params);
					} else {
						sendHandlerMessage(method, HTTP_CONNECTOR_ERROR, "信息获取失败");
					}
				} finally {
					// 最后要关闭httpClient
					httpClient.getConnectionManager().shutdown();
					ConnectionManager.getInstance().stop();
				}
			}
		}).start();
	}

	/**
	 * Message layout used for every stage: the method name goes in the data bundle under "method",
	 * the stage code in arg1 and the payload in obj. It is called on worker threads, and
	 * Handler.sendMessage delivers the message on the handler's own thread.
	 */
	private void sendHandlerMessage(String method,int httpConnectorProcessCode,Object object){
		Bundle bundle = new Bundle();	 
		Message msg = handler.obtainMessage();
		bundle.putString("method", method);
		msg.setData(bundle);
		msg.arg1=httpConnectorProcessCode;
		msg.obj=object;
		handler.sendMessage(msg);
	}

	/**
	 * 根据具体位置获得经纬度
	 * 
	 * @param address
	 */
	public void getLocation(final String address) {
		// Results use the fixed method name "getLocation", which HttpHandler passes through
		// without JSON parsing; failures carry an empty string.
		ConnectionManager.getInstance().push(new Runnable() {
			
			@Override
			public void run() {
				HttpPost httpPost = null;// Post请求
				HttpResponse httpResponse = null;// 要返回的服务器端Response包装

				HttpClient httpClient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);
				// The trimmed address is URL-encoded into the query string, and sensor=false is
				// appended after it.
				String url = "http://maps.google.cn/maps/api/geocode/json?address=" + Uri.encode(address.trim())
						+ "&sensor=false".replace("\ufeff\ufeff\ufeff\ufeff ", "").trim();
				httpPost = new HttpPost(url);
				System.out.println(address);
				try {
					httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 得到返回的字符串
						String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						sendHandlerMessage("getLocation", HTTP_CONNECTOR_SUCCEED, result);
					} else {
						sendHandlerMessage("getLocation", HTTP_CONNECTOR_ERROR, "");
					}
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					sendHandlerMessage("getLocation", HTTP_CONNECTOR_ERROR, "");
				} catch (IOException e1) {
					e1.printStackTrace();
					sendHandlerMessage("getLocation", HTTP_CONNECTOR_ERROR, "");
				} finally {
					// 最后要关闭httpClient
					httpClient.getConnectionManager().shutdown();
					ConnectionManager.getInstance().stop();
				}
			
			}
		});
	}
	
	
}
