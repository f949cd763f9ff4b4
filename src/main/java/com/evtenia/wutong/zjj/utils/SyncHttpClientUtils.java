/*
 * Wraps one shared SyncHttpClient in the same way as the asynchronous wrapper, but post and get
 * block the calling thread until the response handler has run. Android forbids this kind of
 * network call on its main thread.
 */
package com.evtenia.wutong.zjj.utils;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

public class SyncHttpClientUtils
{
    private static SyncHttpClient instance;

    private SyncHttpClientUtils()
    {
    }

    static
    {
        instance = new SyncHttpClient(false, 80, 443);
    }

    public static SyncHttpClient getDefault()
    {
        return instance;
    }

    /**
     * The handle returned here belongs to a request that has already finished.
     */
    public static RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler)
    {
        return instance.post(url, params, responseHandler);
    }

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler)
    {
        instance.get(url, params, responseHandler);
    }
}
