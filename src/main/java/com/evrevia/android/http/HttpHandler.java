/*
 * Receives the stage messages that HttpConnector posts and turns them into listener callbacks on
 * the handler's thread: START becomes httpStart, ERROR becomes httpFailed, and SUCCEED is
 * unwrapped. For getLocation the raw body is passed on unchanged. For every other method the body
 * must be a JSON object: ret 0 yields its data string and any other ret yields its msg.
 */
package com.evrevia.android.http;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHandler extends Handler {
	
	public static final String ERROR_MSG="ERROR_MSG :";
	
	public interface HttpProcessListener{
		void httpFailed(String method, String error);
		void httpSuccess(String method, Object object);
		void httpStart(String method);
	}
	
	private HttpProcessListener httpProcessListener;
	
	public HttpHandler(HttpProcessListener httpProcessListener) {
		this.httpProcessListener = httpProcessListener;
	}

	@Override
	public void handleMessage(Message msg) {
		// String.valueOf turns a null obj, as sent with START, into the text "null"; the value is
		// only parsed in the SUCCEED case.
		final String response = String.valueOf(msg.obj);
		final String method = msg.getData().getString("method");
		System.out.println("handleMessage:" + method);
		
		// arg1 values other than the three stage codes are ignored.
		switch (msg.arg1) {
			case HttpConnector.HTTP_CONNECTOR_ERROR:
				System.out.println("HTTP_CONNECTOR_ERROR");
				httpProcessListener.httpFailed(method, method);
				break;
			case HttpConnector.HTTP_CONNECTOR_START:
				httpProcessListener.httpStart(method);
				break;
			case HttpConnector.HTTP_CONNECTOR_SUCCEED:
				try {
					if (method.equals("getLocation")) {
						httpProcessListener.httpSuccess(method, response);
					} else {
						// A body that is not JSON, or that lacks ret, data or msg, throws
						// JSONException and is reported with the fixed failure text below.
						JSONObject returnInfo = new JSONObject(response);
						if (returnInfo.getInt("ret") == 0) {
							httpProcessListener.httpSuccess(method, returnInfo.getString("data"));
						} else {
							httpProcessListener.httpFailed(method, returnInfo.getString("msg"));
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					httpProcessListener.httpFailed(method, "信息获取失败");
				}
				System.out.println("HTTP_CONNECTOR_SUCCEED");
				break;
		}
	}
	
}
