/*
 * Plain holder for the three string fields of a sign-in authorization reply (expiry, access token
 * and openid), each read and written through a getter and setter pair with no checks or
 * conversion.
 */
package com.evrevia.android.model;

/**
 * QQ 登录返回的授权信息。
 */
public class TencentLoginData {
	private String expires_in;
	private String access_token;
	private String openid;

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
