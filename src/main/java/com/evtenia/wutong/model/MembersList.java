/*
 * Holds no member list; code, error_msg and time come from Resp.
 */
package com.evtenia.wutong.model;

/**
 * Answer of a chat's members.
 */
public class MembersList extends Resp {
	private static final long serialVersionUID = 1L;
}
