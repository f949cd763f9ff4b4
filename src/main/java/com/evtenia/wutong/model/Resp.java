/*
 * Base of the server answers in this model package. Subclasses add their own fields and inherit
 * code, error_msg and time, each with a getter and setter.
 */
package com.evtenia.wutong.model;

import java.io.Serializable;

/**
 * The common answer of the server: code 0 is success, error_msg says why not. time is not sent by
 * the server; NetWorkConnector fills it with the request's cachetime on a network failure.
 */
public class Resp implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * An int that is never set stays 0, which reads as success.
	 */
	private int code;
	private String error_msg;
	private String time;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
