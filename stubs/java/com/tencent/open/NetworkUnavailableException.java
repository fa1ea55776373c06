package com.tencent.open;

/**
 * Stand-in for the QQ SDK's NetworkUnavailableException: a request that could not reach the
 * QQ servers.
 */
public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException(String msg) {
		super(msg);
	}
}
