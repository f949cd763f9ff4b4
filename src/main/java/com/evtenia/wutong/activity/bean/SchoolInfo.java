/*
 * Adds the school's member list to schoolbrief's id, name and code; the list is null until set or
 * parsed.
 */
package com.evtenia.wutong.activity.bean;

import java.util.List;

/**
 * The school of the address book, with its members.
 */
public class SchoolInfo extends schoolbrief {
	private static final long serialVersionUID = 1L;
	private List<Members> members;

	public List<Members> getMembers() {
		return members;
	}

	public void setMembers(List<Members> members) {
		this.members = members;
	}
}
