/*
 * Version-check answer that adds one read-only url string to Resp.
 */
package com.evtenia.wutong.model;

/**
 * Answer of the version check; url is where the new version is.
 */
public class Update extends Resp {
	private static final long serialVersionUID = 1L;
	private String url;

	public String getUrl() {
		return url;
	}
}
