/*
 * A full chat message: Chats adds media links, audio length and a send flag to the brief fields.
 * Equality and hash rest on id alone, so lists and sets treat two copies of one message as the
 * same.
 */
package com.evtenia.wutong.activity.bean.discuss;

/**
 * One chat message: the brief fields plus the writer's photo, the image or audio, and the
 * cachetime the sender gave it. id 0 and sending mark a message not yet answered by the server.
 * Two Chats are the same message when their ids are equal.
 */
public class Chats extends LastChatBrief {
	private static final long serialVersionUID = 1L;
	private String headsmallurl;
	private String imgurl;
	private String imgsmallurl;
	private String audiourl;
	private long audiolen;
	private String cachetime;
	private boolean sending;

	public String getHeadsmallurl() {
		return headsmallurl;
	}

	public void setHeadsmallurl(String headsmallurl) {
		this.headsmallurl = headsmallurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImgsmallurl() {
		return imgsmallurl;
	}

	public void setImgsmallurl(String imgsmallurl) {
		this.imgsmallurl = imgsmallurl;
	}

	public String getAudiourl() {
		return audiourl;
	}

	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
	}

	public long getAudiolen() {
		return audiolen;
	}

	public void setAudiolen(long audiolen) {
		this.audiolen = audiolen;
	}

	public String getCachetime() {
		return cachetime;
	}

	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}

	@Override
	public boolean equals(Object o) {
		// Compares ids only, so any two messages still at id 0 are equal to each other.
		return o instanceof Chats && ((Chats) o).getId() == getId();
	}

	@Override
	public int hashCode() {
		// The id is the hash, so equal ids always give equal hashes, as equals requires.
		return getId();
	}
}
