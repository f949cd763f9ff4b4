/*
 * Answer that adds a list of ClassBean to Resp. getClasses returns that list as held, or null when
 * it was never filled.
 */
package com.evtenia.wutong.model.classes;

import com.evtenia.wutong.model.Resp;

import java.util.List;

/**
 * Answer of the owned and joined class lists.
 */
public class ClassList extends Resp {
	private static final long serialVersionUID = 1L;
	private List<ClassBean> classes;

	public List<ClassBean> getClasses() {
		return classes;
	}
}
