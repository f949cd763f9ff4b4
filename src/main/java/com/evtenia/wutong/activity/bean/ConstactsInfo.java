/*
 * Parsed address-book answer; time has only a getter, so only parsing fills it.
 */
package com.evtenia.wutong.activity.bean;

import java.util.List;

/**
 * Answer of the address book: the school with its members and the classes with theirs. time is
 * the server's time of this list.
 */
public class ConstactsInfo extends SimpleMsg {
	private String time;
	private SchoolInfo school;
	/**
	 * Each Classes carries its own members, kept apart from the school's list.
	 */
	private List<Classes> classes;

	public String getTime() {
		return time;
	}

	public SchoolInfo getSchool() {
		return school;
	}

	public void setSchool(SchoolInfo school) {
		this.school = school;
	}

	public List<Classes> getClasses() {
		return classes;
	}

	public void setClasses(List<Classes> classes) {
		this.classes = classes;
	}
}
