/*
 * Builds one Apache HttpClient on the first request and hands the same instance to every later
 * caller, backed by a thread-safe connection pool.
 */
package com.evtenia.wutong.http;

import com.evtenia.wutong.net.HttpConstantValue;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全应用共用的HttpClient（http.HttpUtils、com.common.util.HttpUtils、net.NetWorkConnector、UploadTool）。
 * 线程安全的连接池，连接超时5秒、读取超时20秒（HttpConstantValue）。
 */
public class HttpClientFactory {

	private static HttpClient httpClient;

	/**
	 * synchronized so that two threads calling at once cannot both see null and build two pools.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, HttpConstantValue.CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, HttpConstantValue.READ_TIMEOUT);
			// 等待连接池空出连接的时间
			HttpClientParams.setConnectionManagerTimeout(params, HttpConstantValue.CONNECT_TIMEOUT);
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager();
			// The total and per-route limits are equal, so up to 20 parallel requests may all go
			// to one host.
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(20);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}
}
