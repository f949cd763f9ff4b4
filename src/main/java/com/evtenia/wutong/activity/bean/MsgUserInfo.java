/*
 * Only parsing fills user; it has a getter and no setter.
 */
package com.evtenia.wutong.activity.bean;

/**
 * Answer of login, register and WeChat login: the user when code is "0".
 */
public class MsgUserInfo extends SimpleMsg {
	private Users user;

	public Users getUser() {
		return user;
	}
}
