/*
 * Adds nothing to User; it types the group owner in answers.
 */
package com.evtenia.wutong.activity.bean.discuss;

import com.evtenia.wutong.model.classes.User;

/**
 * The owner of a discussion group.
 */
public class OwnerBrief extends User {
	private static final long serialVersionUID = 1L;
}
