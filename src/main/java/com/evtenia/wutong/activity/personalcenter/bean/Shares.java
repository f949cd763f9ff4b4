/*
 * Read-only shared or bought item filled by parsing; every field, counts and score included, is a
 * string, so any arithmetic needs conversion first.
 */
package com.evtenia.wutong.activity.personalcenter.bean;

import java.io.Serializable;

/**
 * 分享或已购的资料
 */
public class Shares implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String cover_url;
	private String date;
	private String downloads;
	private String credit;
	private String onsale;
	private String score;

	public String getTitle() {
		return title;
	}

	public String getCover_url() {
		return cover_url;
	}

	public String getDate() {
		return date;
	}

	public String getDownloads() {
		return downloads;
	}

	public String getCredit() {
		return credit;
	}

	public String getOnsale() {
		return onsale;
	}

	public String getScore() {
		return score;
	}
}
