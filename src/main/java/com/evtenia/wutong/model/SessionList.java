/*
 * Session list response whose sessionManager field is filled from the JSON key sessions; an
 * instance built with new starts with an empty ArrayList.
 */
package com.evtenia.wutong.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SessionList extends Resp{
	@SerializedName("sessions")
	private List<Session> sessionManager = new ArrayList<Session>();

	public List<Session> getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(List<Session> sessionManager) {
		this.sessionManager = sessionManager;
	}
}
