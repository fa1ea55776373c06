package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's IWXAPI, the handle that WXAPIFactory gives out.
 */
public interface IWXAPI {

	/** Registers the app id with WeChat; answers whether that was done. */
	boolean registerApp(String appId);
}
