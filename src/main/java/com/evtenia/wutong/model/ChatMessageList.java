/*
 * Declares no messages field; only Resp's code, error_msg and time exist.
 */
package com.evtenia.wutong.model;

/**
 * Answer of a session's chat messages.
 */
public class ChatMessageList extends Resp {
	private static final long serialVersionUID = 1L;
}
