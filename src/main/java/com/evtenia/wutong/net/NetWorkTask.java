/*
 * Runs a single NetWorkConnector request on AsyncTask's background thread and delivers the result
 * to an INetWorkCallBack on the UI thread. execute must get three arguments in order: the request
 * id as an Integer, a HashMap of parameters, and the type as an Integer. The id selects the URL
 * through UrlStrings.getUrl, and the callback receives it together with the response string, which
 * is null when the request threw.
 */
package com.evtenia.wutong.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

public class NetWorkTask extends AsyncTask<Object, Integer, Object> {
	private HashMap<String, String> map;
	private INetWorkCallBack iNetWorkCallBack;
	private NetWorkConnector netWorkConnector;
	private ProgressDialog dialog;
	private Context context;
	private int requestId;
	private int type;

	/**
	 * 构造方法
	 * 
	 * @param iNetWorkCallBack
	 *            回调，同时作为Context使用
	 * @param requestId
	 *            请求Id
	 */
	public NetWorkTask(INetWorkCallBack iNetWorkCallBack, int requestId) {
		// The callback must also be a Context, otherwise this cast throws ClassCastException.
		this.context = (Context) iNetWorkCallBack;// 强制转型
		this.requestId = requestId;
		this.iNetWorkCallBack = iNetWorkCallBack;
		netWorkConnector = NetWorkConnector.getNetWorkConnector();

	}

	public NetWorkTask(INetWorkCallBack iNetWorkCallBack, Context context) {

		this.context = context;

		this.iNetWorkCallBack = iNetWorkCallBack;
		netWorkConnector = NetWorkConnector.getNetWorkConnector();

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {

		// Overrides any id given to the constructor.
		requestId = (Integer) params[0];
		map = (HashMap<String, String>) params[1];
		type = (Integer) params[2];
		String url = UrlStrings.getUrl(requestId);
		Object object = netWorkConnector.sendRequest(requestId, type, url, map);

		return object;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		iNetWorkCallBack.onNetWorkResponse(requestId, result);

	}

}
