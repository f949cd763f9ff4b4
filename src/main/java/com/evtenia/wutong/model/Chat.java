/*
 * Adds no field to Resp; only the inherited result is readable.
 */
package com.evtenia.wutong.model;

/**
 * Answer of a chat invite.
 */
public class Chat extends Resp {
	private static final long serialVersionUID = 1L;
}
