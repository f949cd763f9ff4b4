/*
 * Checked base exception for the app, optionally carrying an extra string beside the message; it
 * stays null with the one-argument constructor.
 */
package com.evtenia.wutong.exception;

public class CommonException extends Exception {

	private static final long serialVersionUID = 1L;
	private String mExtra;

	public CommonException(String message) {
		super(message);
	}

	public CommonException(String message, String extra) {
		super(message);
		mExtra = extra;
	}

	public String getExtra() {
		return mExtra;
	}
}
