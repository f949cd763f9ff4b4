/*
 * Serializable, with no fields of its own, so instances hold no data.
 */
package com.evtenia.wutong.model;

import java.io.Serializable;

/**
 * One board post of PosterList.
 */
public class Poster implements Serializable {
	private static final long serialVersionUID = 1L;
}
