/*
 * Device and client attributes are held as public static strings shared across the process.
 * Nothing here assigns them, so they start null and readers see whatever was last stored.
 */
package com.evtenia.wutong.http;

public class RequestParm {
	public static String pname;

	public static String channel_id;

	public static String cver;
	
	public static String cvername; // 客户端版本名

	public static String nettype;

	public static String imei;

	public static String tel;

	public static String imsi;

	public static String mod; // 设备型号

	public static String dpi; // 屏幕尺寸

	public static String rel;

	public static String mac;

	public static String sim;

	public static String plf; // 操作系统

	public static String dev; // 系统版本

	public static String fac; // 手机设备制造商

	public static String root; // 是否root

	public static String loc; // x,y

	public static String sdk;
}
