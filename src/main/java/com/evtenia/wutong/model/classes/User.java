/*
 * Mutable, Serializable person record with an int id and string profile fields, each with a getter
 * and setter. equals is not overridden, so two instances with the same id are different objects to
 * list contains and remove. To match by person, compare getId values.
 */
package com.evtenia.wutong.model.classes;

import java.io.Serializable;

/**
 * A person: class owner or member. The contacts and discussion members extend it.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A primitive int, so an id that was never filled reads as 0.
	 */
	private int id;
	private String name;
	private String phone;
	private String role;
	private String headsmallurl;
	private String headurl;
	private String signiture;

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getHeadsmallurl() {
		return headsmallurl;
	}

	public void setHeadsmallurl(String headsmallurl) {
		this.headsmallurl = headsmallurl;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getSigniture() {
		return signiture;
	}

	public void setSigniture(String signiture) {
		this.signiture = signiture;
	}
}
