/*
 * Sends one blocking HTTP request and returns the response body as a String. requestData, reached
 * through sendRequest, passes the type, URL and map to doHttpRequest. doHttpRequest either sends a
 * query-string GET through HttpURLConnection or posts a UTF-8 form through a client from
 * HttpClientFactory. A single instance, built at class load, is shared by all callers, including
 * NetWorkTask's background threads.
 */
package com.evtenia.wutong.net;

import android.content.Context;

import com.google.gson.Gson;
import com.evtenia.wutong.http.HttpClientFactory;
import com.evtenia.wutong.model.Resp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class NetWorkConnector {
	private static String response;
	private Object object;

	/**
	 * Created eagerly when the class loads; because the constructor is private, this is the only
	 * instance.
	 */
	private static NetWorkConnector netWorkConnector = new NetWorkConnector();

	private NetWorkConnector() {

	}

	/**
	 * The context argument is not used; both overloads return the same shared instance.
	 */
	public static NetWorkConnector getNetWorkConnector(Context context) {

		return netWorkConnector;
	}

	public static NetWorkConnector getNetWorkConnector() {
		return netWorkConnector;
	}

	public Object sendRequest(int requestId, int type, String url,
			Map<String, String> map) {
		return requestData(requestId, type, url, map);
	}

	public Object requestData(int requestId, int type, String url,
			Map<String, String> map) {

		Gson gson = new Gson();
		String response; // one per call: callers on several threads share this connector

		try {
			response = doHttpRequest(type, url, map);
		} catch (Exception e) {
			// Every exception from doHttpRequest ends here, including the IOException thrown for a
			// status other than 200, so callers get null instead of an exception.
			e.printStackTrace();
			response = null;
		}

		object = (Object) response;
		return response;
	}

	private String doHttpRequest(int type, String url, Map<String, String> map)
			throws Exception {
		URL urlGet;
		HttpURLConnection conn;
		String responseData = null;

		switch (type) {
		case HttpConstantValue.TYPE_GET:
			// Example: url "u" with map {a=1, b=2} builds "u?a=1&b=2&" before the next step trims
			// it; the pairs follow the map's own iteration order.
			StringBuffer sb = new StringBuffer(url).append("?");
			if (map != null && map.size() > 0) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					sb.append(entry.getKey()).append("=")
							.append(entry.getValue()).append("&");
				}
			}

			// Drops the last character, which is the trailing '&'; when the map is null or empty
			// it is the '?' itself, leaving just "u".
			sb.deleteCharAt(sb.length() - 1);
			String request = sb.toString().trim();

			urlGet = new URL(request);
			conn = (HttpURLConnection) urlGet.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(HttpConstantValue.CONNECT_TIMEOUT);
			conn.connect();
			// Only status 200 counts as success; any other code, other 2xx codes included, throws
			// and so reaches the catch in requestData.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				byte[] buf = StreamTools.readInputStream(is);
				responseData = new String(buf);
			} else
				throw new IOException("connect exception, response code is"
						+ conn.getResponseCode());
			break;

		case HttpConstantValue.TYPE_POST:

			System.out.println("post url is " + url);
			HttpPost httpPost = new HttpPost(url);
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					HttpConstantValue.CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams,
					HttpConstantValue.READ_TIMEOUT);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// A POST needs a non-null map: a null map throws here, and requestData then returns
			// null.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}

			HttpClient httpClient = HttpClientFactory.getHttpClient();

			HttpResponse httpResponse = null;

			httpPost.setEntity(new UrlEncodedFormEntity(params,
					HttpConstantValue.UTF_8));

			// Drops pooled connections that have expired before this request picks one.
			httpClient.getConnectionManager().closeExpiredConnections();
			httpPost.getParams().setBooleanParameter(
					"http.protocol.expect-continue", false); // 禁掉Expect-100头
			try {
				httpResponse = httpClient.execute(httpPost);
			} catch (Exception e) {
				e.printStackTrace();
				// When execute itself fails, the caller gets JSON rather than null: a Resp with
				// code 100 and an error message, plus the request's cachetime value when the map
				// has one.
				Resp resp = new Resp();
				resp.setCode(100);
				resp.setError_msg("网络连接失败");
				if (null != map.get("cachetime")) {
					resp.setTime(map.get("cachetime"));
				}
				Gson gson = new Gson();
				String json = gson.toJson(resp);
				return json;
			}

			int state = httpResponse.getStatusLine().getStatusCode();

			if (state == 200)
			{

				responseData = EntityUtils.toString(httpResponse.getEntity());

				System.out.println("response_post: " + responseData);
			} else {
				throw new IOException("request exception, response code is"
						+ httpResponse.getStatusLine().getStatusCode());
			}
			break;

		// Any type other than GET or POST sends nothing, and the method returns null.
		default:
			break;
		}

		return responseData;
	}

}
