/*
 * The school is filled only by parsing, as it has no setter.
 */
package com.evtenia.wutong.activity.bean;

/**
 * Answer of binding a school: the school bound.
 */
public class MsgBindInfo extends SimpleMsg {
	private schoolbrief school;

	public schoolbrief getSchool() {
		return school;
	}
}
