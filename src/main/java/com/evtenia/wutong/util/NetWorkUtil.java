/*
 * Reports whether the device has a usable network by passing straight through to
 * DeviceUtil.isNetworkAvailable.
 */
package com.evtenia.wutong.util;

import android.content.Context;

import com.evtenia.wutong.http.DeviceUtil;

/**
 * 网络状态。
 */
public class NetWorkUtil {

	/** 是否有可用的网络连接 */
	public static boolean netWorkConnection(Context context) {
		return DeviceUtil.isNetworkAvailable(context);
	}
}
