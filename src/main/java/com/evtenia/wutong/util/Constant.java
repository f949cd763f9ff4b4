/*
 * Reads and writes the logged-in user's fields and a few app flags as single keys in the default
 * SharedPreferences of GlobalApplication.context. Each setter commits at once on the calling
 * thread, so a read right after a write sees the value. String getters return an empty string, and
 * int getters return 0, for keys never written.
 */
package com.evtenia.wutong.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.base.GlobalApplication;
import com.evtenia.wutong.activity.bean.schoolbrief;

/**
 * 当前登录用户的信息，保存在默认的SharedPreferences中。
 * 用户资料的键与http.RequestManager登录/注册成功后写入的键相同：
 * id, role, username, login_passwd, name, email, phone, push, photo, school,
 * school_name, school_id, school_code, version。
 */
public class Constant {

	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_FIRST_CREATE = "is_first_create";
	private static final String KEY_LAST_ACCOUNT = "last_login_account";
	private static final String KEY_LAST_HEAD = "last_login_head";
	private static final String KEY_LOGIN = "is_login";

	private static SharedPreferences sp() {
		// Looked up on each call, so GlobalApplication.context must be set before any method here
		// runs.
		return PreferenceManager.getDefaultSharedPreferences(GlobalApplication.context);
	}

	private static String getString(String key) {
		// A missing key yields "", never null, because putString with null removes the key.
		return sp().getString(key, "");
	}

	private static void putString(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	private static void putInt(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	/** 极光推送的注册id */
	public static String getRegistrationId() {
		return getString(KEY_REGISTRATION_ID);
	}

	public static void setRegistrationId(String registrationId) {
		putString(KEY_REGISTRATION_ID, registrationId);
	}

	/** 是否登录 */
	public static boolean isLogin() {
		// Defaults to false, so a fresh install reports logged out.
		return sp().getBoolean(KEY_LOGIN, false);
	}

	public static void setLogin(boolean login) {
		sp().edit().putBoolean(KEY_LOGIN, login).commit();
	}

	/** 上次登录的账号和头像，登录页预填用 */
	public static void setLastLoginAccount(String headUrl, String account) {
		// Both values go in one edit and one commit, so they are saved together.
		sp().edit().putString(KEY_LAST_HEAD, headUrl)
				.putString(KEY_LAST_ACCOUNT, account).commit();
	}

	public static String getLastLoginAccount() {
		return getString(KEY_LAST_ACCOUNT);
	}

	public static String getLastLoginHead() {
		return getString(KEY_LAST_HEAD);
	}

	/** 是否第一次创建/加入班级 */
	public static boolean getIsFristCreate() {
		// Defaults to true, so the first-time state is reported until setIsFirstCreate is called.
		return sp().getBoolean(KEY_FIRST_CREATE, true);
	}

	public static void setIsFirstCreate(boolean first) {
		sp().edit().putBoolean(KEY_FIRST_CREATE, first).commit();
	}

	public static int getId() {
		// Read with getInt, so the "id" key must hold an int; with no user stored it is 0.
		return sp().getInt("id", 0);
	}

	public static void setId(int id) {
		putInt("id", id);
	}

	/** 用户id的文本形式，用于本地目录名 */
	public static String getUid() {
		// No stored id gives "0".
		return String.valueOf(getId());
	}

	public static String getUsername() {
		return getString("username");
	}

	public static void setUsername(String username) {
		putString("username", username);
	}

	public static String getLoginPasswd() {
		return getString("login_passwd");
	}

	public static void setLoginPasswd(String passwd) {
		putString("login_passwd", passwd);
	}

	public static void removeLoginPasswd() {
		// Removed rather than emptied; getLoginPasswd still reads back "" afterwards.
		sp().edit().remove("login_passwd").commit();
	}

	public static String getName() {
		return getString("name");
	}

	public static void setName(String name) {
		putString("name", name);
	}

	public static String getPhone() {
		return getString("phone");
	}

	public static void setPhone(String phone) {
		putString("phone", phone);
	}

	public static String getEmail() {
		return getString("email");
	}

	public static void setEmail(String email) {
		putString("email", email);
	}

	/** 头像地址 */
	public static String getPhoto() {
		return getString("photo");
	}

	public static void setPhoto(String photo) {
		putString("photo", photo);
	}

	/** 身份：1老师，2家长，3学生 */
	public static String getRole() {
		return getString("role");
	}

	public static void setRole(String role) {
		putString("role", role);
	}

	public static int getPush() {
		return sp().getInt("push", 0);
	}

	public static void setPush(int push) {
		putInt("push", push);
	}

	/** 1：已绑定学校，0：未绑定 */
	public static int getSchool() {
		return sp().getInt("school", 0);
	}

	public static void setSchool(int school) {
		putInt("school", school);
	}

	/** 绑定的学校，null表示未绑定 */
	public static void setSchoolBrief(schoolbrief brief) {
		SharedPreferences.Editor editor = sp().edit();
		if (brief == null) {
			// A null brief writes placeholder values instead of removing keys, so school_id then
			// reads -1 rather than being missing.
			editor.putString("school_name", "");
			editor.putInt("school_id", -1);
			editor.putString("school_code", "");
		} else {
			editor.putString("school_name", brief.getName());
			editor.putInt("school_id", brief.getId());
			editor.putString("school_code", brief.getCode());
		}
		editor.commit();
	}

	/**
	 * Stored as an int under "version"; this class has no getter for it.
	 */
	public static void setVersion(int version) {
		putInt("version", version);
	}
}
