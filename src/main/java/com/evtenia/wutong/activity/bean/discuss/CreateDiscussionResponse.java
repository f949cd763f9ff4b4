/*
 * Uses Resp's numeric code; session, filled only by parsing, gives the group's id, name and owner
 * id.
 */
package com.evtenia.wutong.activity.bean.discuss;

import com.evtenia.wutong.model.Resp;

/**
 * Answer of creating a discussion group or inviting to one: the group.
 */
public class CreateDiscussionResponse extends Resp {
	private static final long serialVersionUID = 1L;
	private P_session session;

	public P_session getSession() {
		return session;
	}
}
