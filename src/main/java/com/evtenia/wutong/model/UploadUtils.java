/*
 * Upload-slot answer that adds four read-only strings to Resp's code, error_msg and time. None of
 * them has a setter, so their values come only from whatever fills the fields directly.
 */
package com.evtenia.wutong.model;

/**
 * An upload slot: id names the file, bucket/object/contenttype say where it goes on OSS.
 */
public class UploadUtils extends Resp {
	private static final long serialVersionUID = 1L;
	private String id;
	private String bucket;
	private String object;
	private String contenttype;

	public String getId() {
		return id;
	}

	public String getBucket() {
		return bucket;
	}

	public String getObject() {
		return object;
	}

	public String getContenttype() {
		return contenttype;
	}
}
