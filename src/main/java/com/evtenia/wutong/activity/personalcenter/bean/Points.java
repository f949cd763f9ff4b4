/*
 * Read-only credit record; date, comment and credit are strings as parsed, with no numeric
 * conversion here.
 */
package com.evtenia.wutong.activity.personalcenter.bean;

import java.io.Serializable;

/**
 * 积分记录
 */
public class Points implements Serializable {

	private static final long serialVersionUID = 1L;
	private String date;
	private String comment;
	private String credit;

	public String getDate() {
		return date;
	}

	public String getComment() {
		return comment;
	}

	public String getCredit() {
		return credit;
	}
}
