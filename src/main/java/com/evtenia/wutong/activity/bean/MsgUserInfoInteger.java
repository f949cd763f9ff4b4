/*
 * Extends Resp rather than SimpleMsg, so callers compare getCode() with the number 0, not the
 * string "0".
 */
package com.evtenia.wutong.activity.bean;

import com.evtenia.wutong.model.Resp;

/**
 * Answer of the user updates: as MsgUserInfo, with a numeric code.
 */
public class MsgUserInfoInteger extends Resp {
	private static final long serialVersionUID = 1L;
	private Users user;

	public Users getUser() {
		return user;
	}
}
