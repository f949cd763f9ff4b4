/*
 * Adds nothing to Resp beyond a fixed serialization version id.
 */
package com.evtenia.wutong.model;

/**
 * Answer of an image post.
 */
public class PostImg extends Resp {
	private static final long serialVersionUID = 1L;
}
