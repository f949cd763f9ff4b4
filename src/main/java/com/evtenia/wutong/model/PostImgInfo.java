/*
 * Only Resp's code, error_msg and time are available on this type.
 */
package com.evtenia.wutong.model;

/**
 * Answer of an image's info.
 */
public class PostImgInfo extends Resp {
	private static final long serialVersionUID = 1L;
}
