/*
 * Base of most answers; with no setters, its fields come only from parsing.
 */
package com.evtenia.wutong.activity.bean;

/**
 * A plain answer: code ("0" is success, read as a string) and error_msg.
 */
public class SimpleMsg {
	private String code;
	private String error_msg;

	public String getCode() {
		return code;
	}

	public String getError_msg() {
		return error_msg;
	}
}
