/*
 * Mutable holder for a phone contact; invite starts false, so a new contact is unchosen until
 * setInvite(true).
 */
package com.evtenia.wutong.activity.remind;

/**
 * A phone contact to invite; invite marks the ones chosen.
 */
public class ContentBean {
	private String name;
	/**
	 * Held as text, which keeps any leading zeros or symbols.
	 */
	private String phone;
	private boolean invite;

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

	public boolean isInvite() {
		return invite;
	}

	public void setInvite(boolean invite) {
		this.invite = invite;
	}
}
