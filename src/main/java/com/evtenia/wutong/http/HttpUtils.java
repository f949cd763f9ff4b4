/*
 * Wraps Apache HttpClient calls for GET and form-encoded POST requests, plus Android helpers that
 * load a stream from a URL and check for a usable network. The connect and request methods store
 * their latest response in one instance field. getInputStream therefore only works after a connect
 * call, and it reads whatever response came last. The requestBy methods turn status codes into the
 * project's exceptions and return the body as text. The connectNetBy methods hand back the raw
 * response without checking it.
 */
package com.evtenia.wutong.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.evtenia.wutong.exception.CommonCredentialsException;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.exception.CommonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	/**
	 * Overwritten by each successful connect or request call; if execute throws, the previous
	 * response stays here.
	 */
	private HttpResponse httpResponse;
	private HttpEntity entity;

	/**
	 * Returns the body stream of the last stored response only when its status is 200, and null
	 * otherwise. Calling it before any connect call throws NullPointerException because
	 * httpResponse is still null.
	 */
	public InputStream getInputStream() throws Exception {
		InputStream in = null;
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			entity = httpResponse.getEntity();
			in = entity.getContent();
		}

		return in;
	}

	/**
	 * Builds a new client for each call with 10-second connect and socket timeouts, and returns
	 * the response whatever its status.
	 */
	public HttpResponse connectNetByGet(String url)
			throws IllegalStateException, IOException {
		HttpGet mHttpGet = new HttpGet(url);

		HttpParams httpParameters = new BasicHttpParams();

		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		// 设置请求超时
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		httpResponse = httpClient.execute(mHttpGet);

		return httpResponse;
	}

	/**
	 * Unlike the GET variant, sets no timeouts, so the client's defaults apply; the pairs go out
	 * as a UTF-8 form body.
	 */
	public HttpResponse connectNetByPost(String url,
			List<NameValuePair> nameValuePairs) throws IllegalStateException,
			IOException {
		HttpPost mHttpPost = new HttpPost(url);
		HttpClient httpClient = new DefaultHttpClient();
		mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		httpResponse = httpClient.execute(mHttpPost);
		return httpResponse;
	}

	/**
	 * Uses 5-second timeouts and maps the status: 200 returns the body decoded as UTF-8, 401
	 * raises CommonCredentialsException, and 404 or any other code raises CommonException with the
	 * status line, such as "HTTP/1.1 404 Not Found".
	 */
	public String requestByGet(String url) throws IllegalStateException,
			IOException, CommonCredentialsException, CommonParseException, CommonException {
		HttpGet mHttpGet = new HttpGet(url);
         
		HttpParams httpParameters = new BasicHttpParams();     
		// 设置连接超时      
		HttpConnectionParams.setConnectionTimeout(httpParameters,5000);
		// 设置socket超时       
		HttpConnectionParams.setSoTimeout(httpParameters,5000);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		httpResponse = httpClient.execute(mHttpGet);
		
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		switch (statusCode) {
			case HttpStatus.SC_OK:
				try {
					return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				} catch (ParseException e) {
					throw new CommonParseException(e.getMessage());
				}
			// Each error branch consumes the body before throwing, so the connection is released.
			case HttpStatus.SC_UNAUTHORIZED:
				httpResponse.getEntity().consumeContent();
				throw new CommonCredentialsException(httpResponse.getStatusLine().toString());
			case HttpStatus.SC_NOT_FOUND:
				httpResponse.getEntity().consumeContent();
				throw new CommonException(httpResponse.getStatusLine().toString());
			default:
				httpResponse.getEntity().consumeContent();
				throw new CommonException(httpResponse.getStatusLine().toString());
		}
		
	}

	/**
	 * Same status mapping as requestByGet, but it runs on the client from HttpClientFactory
	 * instead of a new one.
	 */
	public String requestByPost(String url, List<NameValuePair> nameValuePairs)
			throws IllegalStateException, IOException, CommonCredentialsException, CommonParseException, CommonException {
		HttpPost mHttpPost = new HttpPost(url);
		
		HttpClient httpClient = HttpClientFactory.getHttpClient();
		
		// Drops pooled connections that have already expired before the client is reused.
		httpClient.getConnectionManager().closeExpiredConnections();
		// Sends the form body at once instead of waiting for a 100-continue reply.
		mHttpPost.getParams().setBooleanParameter(
				CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		
		mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		
		httpResponse = httpClient.execute(mHttpPost);
		
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		switch (statusCode) {
			case HttpStatus.SC_OK:
				try {
					// No charset is given, so the Content-Type charset is used, falling back to
					// ISO-8859-1, unlike the UTF-8 forced in requestByGet.
					return EntityUtils.toString(httpResponse.getEntity());
				} catch (ParseException e) {
					throw new CommonParseException(e.getMessage());
				}
			case HttpStatus.SC_UNAUTHORIZED:
				httpResponse.getEntity().consumeContent();
				throw new CommonCredentialsException(httpResponse.getStatusLine().toString());
			case HttpStatus.SC_NOT_FOUND:
				httpResponse.getEntity().consumeContent();
				throw new CommonException(httpResponse.getStatusLine().toString());
			default:
				httpResponse.getEntity().consumeContent();
				throw new CommonException(httpResponse.getStatusLine().toString());
		}
	}

	/**
	 * Reads with the platform default charset and joins lines with no separator, so "a\nb" becomes
	 * "ab". On IOException it prints the trace and returns what was read so far. The stream is
	 * left open for the caller.
	 */
	public String getStringFromURL(InputStream in) {
		StringBuffer sb = new StringBuffer();

		try {
			BufferedReader buffer = new BufferedReader(new InputStreamReader(
					in));
			String s = "";
			while ((s = buffer.readLine()) != null) {
				sb.append(s);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Runs a GET on a new client with no timeouts. A null or empty URL, a non-200 status or an I/O
	 * failure all yield null. A malformed URL makes URI.create throw IllegalArgumentException,
	 * which is not caught.
	 */
	public static InputStream getStreamFromURL2(String imageURL) {
		InputStream stream = null;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet();

		if (TextUtils.isEmpty(imageURL)) {
			Log.i("AsyncBitmap", "imageUrl访问的地址为空");
		} else {
			get.setURI(URI.create(imageURL));

			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					stream = response.getEntity().getContent();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return stream;
	}

	/**
	 * Returns true at the first network reporting isAvailable, which means a connection is
	 * possible, not that one is up. With no networks it returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {

		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo[] = conManager.getAllNetworkInfo();
		if (networkInfo != null) {

			for (NetworkInfo network : networkInfo)
				if (network.isAvailable()) {
					bisConnFlag = true;
					break;
				}

		}
		return bisConnFlag;

	}

}
