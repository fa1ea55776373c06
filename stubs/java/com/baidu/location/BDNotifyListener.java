package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's nearby-notice listener. The stand-in LocationClient
 * sends no notices, so nothing registers or calls one.
 */
public class BDNotifyListener {
}
