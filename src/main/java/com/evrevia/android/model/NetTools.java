/*
 * Fetches a URL with a blocking GET and returns the body as UTF-8 text. It throws IOException on
 * failure or on any status other than 200, so on Android it must run off the main thread.
 */
package com.evrevia.android.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具。
 */
public class NetTools {
	/**
	 * GET 请求 url，返回响应内容（UTF-8）；出错或状态码不是 200 时抛出 IOException
	 */
	public static String doGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 20 s limits apply to connecting and to each read, so a slow but steady body can take
		// longer in total.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				// Reads in 4 KB chunks until the end of the stream, keeping the whole body in
				// memory.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
