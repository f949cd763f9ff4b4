/*
 * Adds one url string, with a getter only, to the Resp fields.
 */
package com.evtenia.wutong.model;

/**
 * Answer of the photo upload; url is the new photo.
 */
public class UploadResult extends Resp {
	private static final long serialVersionUID = 1L;
	private String url;

	public String getUrl() {
		return url;
	}
}
