/*
 * Adds nothing to Members; only the type differs.
 */
package com.evtenia.wutong.activity.bean;

/**
 * A member of a class in the address book.
 */
public class Members_Class extends Members {
	private static final long serialVersionUID = 1L;
}
