/*
 * Thin wrappers over the Apache HTTP client for GET and POST, plus a network-availability check.
 * connectNetByGet and connectNetByPost store their response in the httpResponse field, which
 * getInputStream reads afterward, so one of them must be called first on the same instance and an
 * instance serves one request at a time. requestByGet and requestByPost return the body as a
 * string for status 200 and turn every other status into an Exception carrying the status line.
 */
package com.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import com.evtenia.wutong.http.HttpClientFactory;

/**
 * 请求网络的工具
 */
public class HttpUtils {

    /**
     * Last response from any request method on this instance; getInputStream depends on it.
     */
    private HttpResponse httpResponse;

    /**
     * Entity taken by getInputStream; its content stream is the one returned.
     */
    private HttpEntity entity;

    /**
     * @return InputStream 请求成功返回的流
     * @exception Exception 失败的原因
     */
    public InputStream getInputStream()
        throws Exception
    {
        // Returns null rather than throwing when the stored status is not 200, so callers must
        // null-check; calling this before any request fails because httpResponse is still unset.
        InputStream in = null;
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
        {
            entity = httpResponse.getEntity();
            in = entity.getContent();
        }
        return in;
    }

    /**
     * 发送GET请求
     * @return HttpResponse
     * @exception IllegalStateException,IOException
     */
    public HttpResponse connectNetByGet(String url)
        throws IllegalStateException, IOException
    {

        HttpGet mHttpGet = new HttpGet(url);
        // Each call builds a fresh client with 5-second connect and read timeouts; the POST
        // variant below uses client defaults instead.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        httpResponse = httpClient.execute(mHttpGet);

        return httpResponse;
    }

    /**
     * 发送Post请求
     * @return HttpResponse
     * @exception IllegalStateException,IOException
     */
    public HttpResponse connectNetByPost(String url, List<NameValuePair> nameValuePairs)
        throws IllegalStateException, IOException
    {

        HttpPost mHttpPost = new HttpPost(url);
        HttpClient httpClient = new DefaultHttpClient();
        // Form fields are URL-encoded as UTF-8 in the request body.
        mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
        httpResponse = httpClient.execute(mHttpPost);

        return httpResponse;
    }

    /**
     * 输入URL发送HttpGet请求，返回响应内容
     * @param url
     * @return 响应内容
     */
    public String requestByGet(String url)
        throws IllegalStateException, Exception
    {

        HttpGet mHttpGet = new HttpGet(url);
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        httpResponse = httpClient.execute(mHttpGet);
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        // Consuming the entity on error statuses releases the connection before the exception is
        // thrown; the 404 and 401 cases behave exactly like the default.
        switch (statusCode)
        {
            case HttpStatus.SC_OK:
                try
                {
                    // Decodes the body as UTF-8; the POST variant passes no charset, so
                    // EntityUtils uses the response's declared charset or its own default.
                    return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                }
                catch (ParseException e)
                {
                    throw new Exception(e.getMessage());
                }
            case HttpStatus.SC_NOT_FOUND:
            case HttpStatus.SC_UNAUTHORIZED:
                httpResponse.getEntity().consumeContent();
                throw new Exception(httpResponse.getStatusLine().toString());
            default:
                httpResponse.getEntity().consumeContent();
                throw new Exception(httpResponse.getStatusLine().toString());
        }
    }

    /**
     * 输入URL发送HttpPost请求，返回响应内容
     * @param url
     * @return 响应内容
     */
    public String requestByPost(String url, List<NameValuePair> nameValuePairs)
        throws IllegalStateException, Exception
    {

        HttpPost mHttpPost = new HttpPost(url);
        // Unlike the other methods this takes a client from HttpClientFactory, so expired pooled
        // connections are closed before it is reused.
        HttpClient httpClient = HttpClientFactory.getHttpClient();
        httpClient.getConnectionManager().closeExpiredConnections();
        // Disables the Expect: 100-continue handshake so the body is sent with the headers instead
        // of waiting for an interim response.
        mHttpPost.getParams().setBooleanParameter(org.apache.http.protocol.HTTP.EXPECT_CONTINUE, false);
        mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
        httpResponse = httpClient.execute(mHttpPost);
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        switch (statusCode)
        {
            case HttpStatus.SC_OK:
                try
                {
                    return EntityUtils.toString(httpResponse.getEntity());
                }
                catch (ParseException e)
                {
                    throw new Exception(e.getMessage());
                }
            case HttpStatus.SC_NOT_FOUND:
            case HttpStatus.SC_UNAUTHORIZED:
                httpResponse.getEntity().consumeContent();
                throw new Exception(httpResponse.getStatusLine().toString());
            default:
                httpResponse.getEntity().consumeContent();
                throw new Exception(httpResponse.getStatusLine().toString());
        }
    }

    /**
     * 把一个inputStream转换成String
     * @return String
     */
    public String getStringFromURL(InputStream in)
    {

        // Lines are appended with no separator, so lines a and b come back as ab; decoding uses
        // the platform default charset, and an IOException returns whatever was read so far.
        StringBuffer sb = new StringBuffer();
        BufferedReader buffer;
        try
        {
            buffer = new BufferedReader(new InputStreamReader(in));
            String line;
            while (true)
            {
                line = buffer.readLine();
                if (line == null)
                {
                    break;
                }
                sb.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * 判断phone有无网络链接
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context)
    {
        // Returns true as soon as any network reports isAvailable, which means availability rather
        // than an established connection.
        ConnectivityManager connec = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = connec.getAllNetworkInfo();
        if (infos != null)
        {
            for (NetworkInfo info : infos)
            {
                if (info.isAvailable())
                {
                    return true;
                }
            }
        }

        return false;
    }

}
