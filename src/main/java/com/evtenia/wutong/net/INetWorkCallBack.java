package com.evtenia.wutong.net;

/**
 * A callback passed to NetWorkTask's one-argument-plus-id constructor must also be a Context.
 */
public interface INetWorkCallBack {
	/**
	 * 访问网络之后回调方法
	 * @param requestId 请求Id，所有请求Id放在UrlIds类中
	 * @param object 服务器返回的Object对象
	 */
	public void onNetWorkResponse(int requestId,Object object);

}
