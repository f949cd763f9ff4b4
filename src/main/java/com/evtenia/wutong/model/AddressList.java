/*
 * Carries only the inherited code, error_msg and time of Resp.
 */
package com.evtenia.wutong.model;

/**
 * Answer of the location address list.
 */
public class AddressList extends Resp {
	private static final long serialVersionUID = 1L;
}
