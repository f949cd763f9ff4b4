/*
 * Adds an email to the shared User type; Members_Class builds on it for class members.
 */
package com.evtenia.wutong.activity.bean;

import com.evtenia.wutong.model.classes.User;

/**
 * A member of the school in the address book: a User with an email.
 */
public class Members extends User {
	private static final long serialVersionUID = 1L;
	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
