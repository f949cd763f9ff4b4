/*
 * Distinct from model.classes.ClassList; this one holds no class list field.
 */
package com.evtenia.wutong.model;

/**
 * Answer of the teacher's class choice.
 */
public class ClassList extends Resp {
	private static final long serialVersionUID = 1L;
}
