/*
 * Wraps the class-related server calls in static methods that all follow one pattern. Most of them
 * first check connectivity through DeviceUtil with the application context. Each builds a form
 * body that starts with a copy of the shared RequestManager.nameValuePairs, adds the account's
 * login and passwd and then the call's own fields, and POSTs it with a fresh HttpUtils to an
 * endpoint from RequestUrls. Most replies are turned into a ClassInfo, ClassList or Resp by
 * ModelParser.getObjectfromJson; the two flag calls instead parse the body as a plain integer. No
 * state is kept between calls, and every method blocks until the request returns.
 */
package com.evtenia.wutong.http;

import android.util.Log;

import com.common.base.GlobalApplication;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.model.Resp;
import com.evtenia.wutong.model.classes.ClassInfo;
import com.evtenia.wutong.model.classes.ClassList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClassManager {

	/**
	 * Creates a class named className under the given account and returns the parsed server reply;
	 * the connectivity check runs before anything is built, so an offline device fails at once
	 * with a CommonException asking the user to set up the network.
	 */
	public static ClassInfo create(String username, String password,
			String className)throws CommonException, IllegalStateException, Exception {

		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}

		HttpUtils mHttpUtils = new HttpUtils();
		// The capacity of 32 only presizes the list; copying the shared base pairs in first means
		// the per-call fields are appended after them and the shared list is left untouched.
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", username));
		nameValue.add(new BasicNameValuePair("passwd", password));
		nameValue.add(new BasicNameValuePair("name", className));

		String result = mHttpUtils.requestByPost(
				RequestUrls.CREATE_CLASS, nameValue);
		// A null or empty body is turned into a CommonException here, so the parser is never
		// handed an empty reply.
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result,
				ClassInfo.class);
	}

	/**
	 * Looks up one class by its classcode and parses the reply as ClassInfo.
	 */
	public static ClassInfo get(String login, String pass, String code)
			throws CommonException, IllegalStateException, Exception {

		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("classcode", code));

		String result = mHttpUtils.requestByPost(
				RequestUrls.CLASS_INFO, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result,
				ClassInfo.class);
	}

	/**
	 * Sends the class code together with the new name and returns whatever ClassInfo the server
	 * replies with.
	 */
	public static ClassInfo update(String login, String pass, String code,
			String className)throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("classcode", code));
		nameValue.add(new BasicNameValuePair("name", className));

		String result = mHttpUtils.requestByPost(
				RequestUrls.UPDATE_CLASS, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result,
				ClassInfo.class);
	}

	/**
	 * Joins the account to the class identified by code.
	 */
	public static ClassInfo join(String login, String pass, String code)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("classcode", code));

		String result = mHttpUtils.requestByPost(
				RequestUrls.JOIN_CLASS, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		// The raw reply is written to logcat under the tag test before it is parsed.
		Log.i("test", result);
		return ModelParser.getObjectfromJson(result,
				ClassInfo.class);
	}
	
	/**
	 * Takes the account out of the class identified by code; it sends the same fields as join but
	 * to QUIT_CLASS.
	 */
	public static ClassInfo quit(String login, String pass, String code)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("classcode", code));

		String result = mHttpUtils.requestByPost(
				RequestUrls.QUIT_CLASS, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result,
				ClassInfo.class);
	}
	
	/**
	 * member names the account to remove and is sent alongside the caller's own login and passwd.
	 */
	public static ClassInfo kick(String login, String pass, String code, String member)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("classcode", code));
		nameValue.add(new BasicNameValuePair("member", member));

		String result = mHttpUtils.requestByPost(
				RequestUrls.KICK_CLASS, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result,
				ClassInfo.class);
	}

	/**
	 * The request is the same as takeover's except for the endpoint and the optional clearall
	 * field.
	 */
	public static ClassInfo handover(String login, String pass, String code,
			boolean clearall) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("classcode", code));
		// clearall is signalled by whether the field is present, not by a true/false value; when
		// the flag is false the field is left out entirely, and when it is true the field carries
		// the class code.
		if (clearall) {
			nameValue.add(new BasicNameValuePair("clearall", code));
		}

		String result = mHttpUtils.requestByPost(
				RequestUrls.HANDOVER_CLASS, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result,
				ClassInfo.class);
	}
	
	public static ClassInfo takeover(String login, String pass, String code)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("classcode", code));
		
		String result = mHttpUtils.requestByPost(
				RequestUrls.TAKEOVER_CLASS, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result,
				ClassInfo.class);
	}
	
	/**
	 * Returns the classes this account owns as a ClassList; the reply is logged under the tag
	 * test.
	 */
	public static ClassList ownedlist(String login, String pass)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		
		String result = mHttpUtils.requestByPost(
				RequestUrls.OWNED_LIST, nameValue);
		Log.i("test", result);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result,
				ClassList.class);
	}
	
	/**
	 * Same as ownedlist but posts to JOINED_LIST, so the returned ClassList holds the classes the
	 * account has joined.
	 */
	public static ClassList joinedlist(String login, String pass)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));

		String result = mHttpUtils.requestByPost(
				RequestUrls.JOINED_LIST, nameValue);
		Log.i("test", result);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result,
				ClassList.class);
	}
	
	/**
	 * Posts to DELETE_CLASS with the class code and returns the parsed ClassInfo reply.
	 */
	public static ClassInfo remove(String login, String pass, String code)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("classcode", code));

		String result = mHttpUtils.requestByPost(
				RequestUrls.DELETE_CLASS, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result,
				ClassInfo.class);
	}

	/**
	 * Parses the whole reply body as a decimal int, so a body of "3" returns 3.
	 */
	public static int joinFlag(String login, String pass)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}

		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));

		String result = mHttpUtils.requestByPost(
				RequestUrls.JOIN_LIST_FLAG, nameValue);
		// Only null is rejected here; an empty or non-numeric body surfaces as a
		// NumberFormatException from Integer.parseInt.
		if (result == null) {
			throw new CommonException("服务器获取数据异常");
		}
		return Integer.parseInt(result);
	}
	
	/**
	 * Same as joinFlag but posts to OWNER_LIST_FLAG.
	 */
	public static int ownerFlag(String login, String pass)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}

		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));

		String result = mHttpUtils.requestByPost(
				RequestUrls.OWNER_LIST_FLAG, nameValue);
		if (result == null) {
			throw new CommonException("服务器获取数据异常");
		}
		return Integer.parseInt(result);
	}

	/**
	 * The two invite overloads differ in endpoint and fields: this one sends the class code to
	 * CLASS_SENDINVITE, while the three-argument one sends only the phone to USER_SENDINVITE.
	 */
	public static Resp invite(String login, String pass, String phone,
			String classCode) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}

		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("phone", phone));
		nameValue.add(new BasicNameValuePair("classcode", classCode));

		String result = mHttpUtils.requestByPost(
				RequestUrls.CLASS_SENDINVITE, nameValue);
		// Only null is rejected, so an empty body goes straight to the parser.
		if (result == null) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, Resp.class);
	}

	public static Resp invite(String login, String pass, String phone)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}

		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("phone", phone));

		String result = mHttpUtils.requestByPost(
				RequestUrls.USER_SENDINVITE, nameValue);
		if (result == null) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, Resp.class);
	}

}
