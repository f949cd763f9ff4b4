/*
 * Serializable school record held by Users and MsgBindInfo; SchoolInfo extends it with a member
 * list, so all three share its id, name and code.
 */
package com.evtenia.wutong.activity.bean;

import java.io.Serializable;

/**
 * A school: id, name and the code others join it by.
 */
public class schoolbrief implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String code;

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
}
