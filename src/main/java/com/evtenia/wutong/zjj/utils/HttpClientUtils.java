/*
 * Wraps one shared asynchronous HTTP client, created when the class loads, so every caller uses
 * the same settings. post and get return at once, and results reach the caller through the given
 * response handler.
 */
package com.evtenia.wutong.zjj.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpClientUtils
{
    private static AsyncHttpClient instance;

    private HttpClientUtils()
    {
    }

    static
    {
        // The arguments turn off the NoHttpResponseException workaround and set the HTTP port to
        // 80 and the HTTPS port to 443.
        instance = new AsyncHttpClient(false, 80, 443);
    }

    public static AsyncHttpClient getDefault()
    {
        return instance;
    }

    public static RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler)
    {
        // Prints the URL only; the parameters travel in the body, since the
        // request is sent as a POST.
        System.out.println(url);
        return instance.post(url, params, responseHandler);
    }

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler)
    {
        instance.get(url, params, responseHandler);
    }

}
