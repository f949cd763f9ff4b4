/*
 * Adds nothing to User; the separate type names discussion members.
 */
package com.evtenia.wutong.activity.bean.discuss;

import com.evtenia.wutong.model.classes.User;

/**
 * A member of a discussion group; also the person UserInfoActivity shows.
 */
public class MembersInDiscussion extends User {
	private static final long serialVersionUID = 1L;
}
