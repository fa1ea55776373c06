package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK's RequestType: which kind of service is asked for.
 */
public enum RequestType {
	SOCIAL
}
