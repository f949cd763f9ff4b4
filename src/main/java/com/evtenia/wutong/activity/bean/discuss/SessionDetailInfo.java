/*
 * Numeric-coded answer; session, filled only by parsing, holds the group with its owner and
 * members.
 */
package com.evtenia.wutong.activity.bean.discuss;

import com.evtenia.wutong.model.Resp;

/**
 * Answer of a discussion group's detail: the group with its owner and members.
 */
public class SessionDetailInfo extends Resp {
	private static final long serialVersionUID = 1L;
	private Sessions session;

	public Sessions getSession() {
		return session;
	}
}
