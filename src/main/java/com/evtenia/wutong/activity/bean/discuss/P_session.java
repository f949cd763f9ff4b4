/*
 * Serializable, so a group can be put in an Intent or Bundle. owner is a user id, not a User, so
 * ownership is found by comparing it with a user's id.
 */
package com.evtenia.wutong.activity.bean.discuss;

import java.io.Serializable;

/**
 * A discussion group: id, name and the id of its owner.
 */
public class P_session implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int owner;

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

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}
}
