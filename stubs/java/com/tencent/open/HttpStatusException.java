package com.tencent.open;

/**
 * Stand-in for the QQ SDK's HttpStatusException: a request that got a non-OK HTTP status.
 */
public class HttpStatusException extends Exception {

	public HttpStatusException(String msg) {
		super(msg);
	}
}
