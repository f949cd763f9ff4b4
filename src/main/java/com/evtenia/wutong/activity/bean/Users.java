/*
 * Read-only user record filled by parsing; with no setters, a later change such as a new phone is
 * stored in Constant, not here.
 */
package com.evtenia.wutong.activity.bean;

import java.io.Serializable;

/**
 * The logged-in user as the server sends it. role "0" is a WeChat user who has not chosen one.
 */
public class Users implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String role;
	private String email;
	private String phone;
	private String name;
	private int push;
	private String headsmallurl;
	private String headurl;
	/**
	 * A plain int, separate from schoolbrief, which holds the bound school's id, name and code.
	 */
	private int school;
	/**
	 * Field and type share one name; Java keeps the two namespaces apart, so both resolve.
	 */
	private schoolbrief schoolbrief;
	private String wx_id;

	public int getId() {
		return id;
	}

	public String getRole() {
		return role;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public int getPush() {
		return push;
	}

	public String getHeadsmallurl() {
		return headsmallurl;
	}

	public String getHeadurl() {
		return headurl;
	}

	public int getSchool() {
		return school;
	}

	public schoolbrief getSchoolbrief() {
		return schoolbrief;
	}

	public String getWx_id() {
		return wx_id;
	}
}
