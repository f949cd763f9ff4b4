/*
 * Serializable address-book class; name is public yet also has accessors, and both reach the same
 * field.
 */
package com.evtenia.wutong.activity.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A class of the address book with its members. name is also read as a field.
 */
public class Classes implements Serializable {
	/**
	 * Fixed rather than computed, so compatible class changes do not break reading serialized
	 * copies.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	public String name;
	private String code;
	/**
	 * Null until set or filled by parsing.
	 */
	private List<Members_Class> members;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<Members_Class> getMembers() {
		return members;
	}

	public void setMembers(List<Members_Class> members) {
		this.members = members;
	}
}
