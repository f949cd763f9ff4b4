/*
 * String-coded answer whose session list holds every listed group; it is null until parsing fills
 * it.
 */
package com.evtenia.wutong.activity.bean.discuss;

import com.evtenia.wutong.activity.bean.SimpleMsg;

import java.util.List;

/**
 * Answer of the list of discussion groups.
 */
public class DiscussionInfo extends SimpleMsg {
	private List<SessionList> session;

	public List<SessionList> getSession() {
		return session;
	}
}
