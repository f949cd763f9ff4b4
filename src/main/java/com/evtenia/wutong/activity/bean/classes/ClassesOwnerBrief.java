/*
 * Adds nothing to User; it types the owner of a joined class.
 */
package com.evtenia.wutong.activity.bean.classes;

import com.evtenia.wutong.model.classes.User;

/**
 * The owner of a joined class.
 */
public class ClassesOwnerBrief extends User {
	private static final long serialVersionUID = 1L;
}
