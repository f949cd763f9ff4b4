package com.common.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Process-wide static fields holding client and device attributes, shared by every caller.
 */
public class RequestParm
{
	public static String loc;			//地区代码
	public static String mac;			//MAC地址
	public static String pname;			//客户端进程名
	public static String cpu;			//cpu型号
	public static String channel_id;	//渠道号
	public static String tel;			//电话号码
	public static String meid;			//设备号
	public static String sim;			//Sim卡串号
	public static String imsi;			//Imsi号
	public static String imei;			//IMEI号
	public static String identity;		//身份标识
	public static String cpuid;			//cpu的id号
	public static String cputype;		//cpu型号
	public static String guid;			//guid
	public static String rel;			//系统的版本
	public static String mod;			//型号
	public static String plf;			//平台
	public static String sdk;			//Android的sdk的版本
	public static String cver;			//版本号
	public static String fac;			//手机的生产厂商
	public static String dpi;			//屏幕分辨率
	public static String dev;			//型号
	public static String nettype;		//联网类型
	public static String root;			//是否已经root
	public static String cvername;		//客户端版本名
	/**
	 * Initial capacity 32 covers the 25 fields above. The list grows if more pairs are added.
	 */
	public static List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(32);
}
