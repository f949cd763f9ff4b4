/*
 * Extends P_session with state for a list entry: a new-message flag, a push switch, two image URLs
 * and a LastChatBrief, each held in a plain field with a getter and setter. It is Serializable
 * with a fixed serialVersionUID.
 */
package com.evtenia.wutong.activity.bean.discuss;

import java.io.Serializable;

public class SessionList extends P_session implements Serializable{
	/**
	 * Fixed at 1, so stored instances still deserialize after changes to fields that leave the
	 * format compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** 是否有新消息  >0 代表有新消息*/
	private int newmsgflag;
	/** 1 - 打开推送 0 - 关闭推送*/
	private int push;
	private String imageurl;
	private String imgsmallurl;
	/**
	 * Held by reference; the getter returns this same object, not a copy.
	 */
	private LastChatBrief lastchatbrief;
	public int getNewmsgflag() {
		return newmsgflag;
	}

	public void setNewmsgflag(int newmsgflag) {
		this.newmsgflag = newmsgflag;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public LastChatBrief getLastchatbrief() {
		return lastchatbrief;
	}

	public void setLastchatbrief(LastChatBrief lastchatbrief) {
		this.lastchatbrief = lastchatbrief;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getImgsmallurl() {
		return imgsmallurl;
	}

	public void setImgsmallurl(String imgsmallurl) {
		this.imgsmallurl = imgsmallurl;
	}
}
