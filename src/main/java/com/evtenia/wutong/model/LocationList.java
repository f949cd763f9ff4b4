/*
 * Has no location list field; only Resp's inherited fields are filled.
 */
package com.evtenia.wutong.model;

/**
 * Answer of a child's locations.
 */
public class LocationList extends Resp {
	private static final long serialVersionUID = 1L;
}
