/*
 * Collects device, app, SIM and network details into the static fields of RequestParm, then
 * appends them as named pairs to the shared RequestManager.nameValuePairs list, which request code
 * copies into each POST. initDevice runs the collectors first and addDeviceParm last, so the pairs
 * carry the values just read. Each pair keeps the string it held when it was added, so later
 * changes to RequestParm do not reach pairs already in the list. The static isNetworkAvailable
 * check needs no instance.
 */
package com.evtenia.wutong.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;

/**
 * 获取本机设备信息并赋值
 */
public class DeviceUtil {

	/**
	 * Source of resources, the package manager and system services for every collector; it must be
	 * non-null before initDevice runs.
	 */
	private Context context;

	public DeviceUtil(Context context) {
		this.context = context;
	}

	/*
	 * 初始化设备信息
	 */
	public void initDevice() {
		// Each collector writes its RequestParm fields, and addDeviceParm must stay last because
		// it reads them; moving it earlier would send null or stale values.
		getCid();
		getDisplayDpi();
		getPackageInfo();
		initDidInfo();
		isRooted();
		getMacAddress();
		addDeviceParm();
	}

	/*
	 * 设置设备信息
	 */
	void addDeviceParm() {
		// Pairs are appended, not replaced, so each call adds another full set of seventeen
		// entries to the shared list.
		RequestManager.nameValuePairs.add(new BasicNameValuePair("pname", RequestParm.pname));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("cver", RequestParm.cver));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("channel_id", RequestParm.channel_id));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("imsi", RequestParm.imsi));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("imei", RequestParm.imei));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("tel", RequestParm.tel));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("sim", RequestParm.sim));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("dpi", RequestParm.dpi));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("dev", RequestParm.dev));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("mod", RequestParm.mod));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("fac", RequestParm.fac));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("sdk", RequestParm.sdk));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("rel", RequestParm.rel));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("nettype", RequestParm.nettype));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("plf", RequestParm.plf));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("root", RequestParm.root));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("mac", RequestParm.mac));
	}

	/*
	 * 获取DPI
	 */
	void getDisplayDpi() {
		DisplayMetrics dm;
		dm = context.getResources().getDisplayMetrics();
		// densityDpi is an int bucket such as 160 or 320, widened to float here only to suit
		// getDensityType.
		float density = dm.densityDpi;
		RequestParm.dpi = getDensityType(density);
	}

	/**
	 * Maps a dpi value to a bucket name by upper bounds: 120 or less is ldpi, up to 160 is mdpi,
	 * up to 240 is hdpi, and anything higher, such as 320 or 480, is xhdpi; for example 213 falls
	 * into hdpi.
	 */
	String getDensityType(float density) {
		String type;
		if (density <= 120)
			type = "ldpi";
		else if (density <= 160)
			type = "mdpi";
		else if (density <= 240)
			type = "hdpi";
		else
			type = "xhdpi";
		return type;
	}

	/*
	 * 获取应用信息
	 */
	void getPackageInfo() {
		// If the package lookup fails, the stack trace is printed and cver, cvername and pname
		// keep whatever they held before.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo( // 得到已安装应用程序信息,第二个参数(flag)如果为零,意味着没有附加的信息
					context.getPackageName(), 0);
			// versionCode is sent as text, so 12 becomes "12".
			RequestParm.cver = String.valueOf(info.versionCode); // 应用程序版本号
			RequestParm.cvername = info.versionName; // 应用程序版本名称
			RequestParm.pname = info.packageName; // 应用程序包名

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获得渠道ID
	 */
	void getCid() {
		RequestParm.channel_id = getMetaValue();
	}

	public String getMetaValue() {
		// The empty string is the fallback when metadata can't be read, including when the
		// application has no meta-data, so that appInfo.metaData is null and the resulting
		// exception is caught.
		String channel_id = "";
		try {
			ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
					.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 when the key is missing or not an int, so a missing entry
			// yields "0" rather than the empty fallback.
			channel_id = String.valueOf(appInfo.metaData.getInt("yf"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel_id;
	}

	private void initDidInfo() {
		// The service is looked up by the literal name "phone", which equals
		// Context.TELEPHONY_SERVICE; any getter below may return null, and that null is stored as
		// is and later sent as the pair value.
		TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");

		String imsi = tm.getSubscriberId();
		RequestParm.imsi = imsi;

		// plf is a fixed platform tag and is not read from the device.
		RequestParm.plf = "android";

		String telnum = tm.getLine1Number();
		RequestParm.tel = telnum;

		String simnum = tm.getSimSerialNumber();
		RequestParm.sim = simnum;

		String imei = tm.getDeviceId();
		RequestParm.imei = imei;

		String device = android.os.Build.BRAND;
		RequestParm.dev = device;

		String version_release = android.os.Build.VERSION.RELEASE;
		RequestParm.rel = version_release;

		String model = android.os.Build.MODEL;
		RequestParm.mod = model;

		// Build.VERSION.SDK is the API level as a string, for example "19".
		String version_sdk = android.os.Build.VERSION.SDK;
		RequestParm.sdk = version_sdk;

		// May be null when there is no active network or when the active one is neither Wi-Fi nor
		// mobile.
		String abt = getWorkNetType();
		RequestParm.nettype = abt;

		String manufacturer = android.os.Build.MANUFACTURER;
		RequestParm.fac = manufacturer;

		getLocalMacAddress();
	}

	/*
	 * 判断手机是否root
	 */
	void isRooted() {
		try {
			// Root is reported as "1" if an su binary exists at either of two fixed paths, checked
			// in order; otherwise, or if the check throws, it is "0".
			File f = new File("/system/bin/su");
			if (f.exists()) {
				RequestParm.root = "1";
			} else {
				File f1 = new File("/system/xbin/su");
				if (f1.exists()) {
					RequestParm.root = "1";
				} else {
					RequestParm.root = "0";
				}
			}
		} catch (Exception e) {
			RequestParm.root = "0";
		}
	}

	/*
	 * 获取mac地址
	 */
	void getMacAddress() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// A colon-separated address such as aa:bb:cc:dd:ee:ff is stored as AA-BB-CC-DD-EE-FF, and
		// a null or empty one becomes the empty string.
		String mac = info.getMacAddress();
		if (!TextUtils.isEmpty(mac))
			RequestParm.mac = mac.toUpperCase().replaceAll(":", "-");
		else
			RequestParm.mac = "";
	}

	/**
	 * 获得当前工作的网络类型 包括wifi
	 */
	public String getWorkNetType() {
		String type = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network returns null straight away.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null)
			return null;

		// Network types other than Wi-Fi and mobile leave type null.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			type = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			type = getSIMType();
		}
		return type;
	}

	/**
	 * 获得SIM卡所使用的网络类型 不包括wifi
	 */
	public String getSIMType() {
		String type;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Known radio types map to short lowercase names, and any other code is returned as its
		// number, so LTE, whose constant is 13, yields "13".
		int type_num = tm.getNetworkType();
		if (type_num == TelephonyManager.NETWORK_TYPE_UMTS) {
			type = "umts";
		} else if (type_num == TelephonyManager.NETWORK_TYPE_GPRS) {
			type = "gprs";
		} else if (type_num == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			type = "evdoA";
		} else if (type_num == TelephonyManager.NETWORK_TYPE_CDMA) {
			type = "cdma";
		} else if (type_num == TelephonyManager.NETWORK_TYPE_EDGE) {
			type = "edge";
		} else if (type_num == TelephonyManager.NETWORK_TYPE_EVDO_0) {
			type = "evdo0";
		} else if (type_num == TelephonyManager.NETWORK_TYPE_HSDPA) {
			type = "hsdpa";
		} else if (type_num == TelephonyManager.NETWORK_TYPE_HSUPA) {
			type = "hsupa";
		} else if (type_num == TelephonyManager.NETWORK_TYPE_HSPA) {
			type = "hspa";
		} else if (type_num == TelephonyManager.NETWORK_TYPE_1xRTT) {
			type = "1xrtt";
		} else if (type_num == TelephonyManager.NETWORK_TYPE_HSPAP) {
			type = "hspap";
		} else {
			type = String.valueOf(type_num);
		}

		return type;
	}

	/**
	 * Static, so callers without a DeviceUtil instance can use it. It returns true as soon as any
	 * reported network is CONNECTED, and false when the service or its list is null or when none
	 * is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			return false;
		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		if (info == null)
			return false;
		else {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * 获取mac地址
	 */
	public String getLocalMacAddress() {
		// Uses the same formatting as getMacAddress, but returns the result instead of storing it
		// in RequestParm.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		if (!TextUtils.isEmpty(mac))
			return mac.toUpperCase().replaceAll(":", "-");
		else
			return "";
	}
}
