package com.evtenia.wutong.model;

/**
 * Answer of the user calls (change password, user info).
 */
public class UserInfo extends Resp {
	private static final long serialVersionUID = 1L;
}
