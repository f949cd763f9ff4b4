/*
 * Holds the request type codes that NetWorkConnector switches on (0 for GET, 1 for POST), timeouts
 * in milliseconds, and charset and key names.
 */
package com.evtenia.wutong.net;

public abstract class HttpConstantValue {
	
	public static final int TYPE_POST = 1;
	public static final int TYPE_GET = 0;
	
	public static final int    CONNECT_TIMEOUT=5*1000;
	public static final int    READ_TIMEOUT = 20*1000;
	public static final String UTF_8 = "UTF-8";
	public static final String sp_cookie = "cookie_container";
	
}
