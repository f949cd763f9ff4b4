/*
 * A Serializable type with no fields, so it carries no values of its own.
 */
package com.evtenia.wutong.model;

import java.io.Serializable;

/**
 * The enrolldata object of EnrollData.
 */
public class Enroll implements Serializable {
	private static final long serialVersionUID = 1L;
}
