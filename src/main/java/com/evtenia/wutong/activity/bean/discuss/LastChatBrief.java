/*
 * Serializable base of chat messages; Chats extends it with media fields and equality by id.
 */
package com.evtenia.wutong.activity.bean.discuss;

import java.io.Serializable;

/**
 * The last message of a discussion group. type: 1 text, 2 image, 3 audio.
 */
public class LastChatBrief implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 until the server assigns one, which Chats uses to spot unsent messages.
	 */
	private int id;
	/**
	 * The writer's user id, with writername holding the writer's name.
	 */
	private int writer;
	private String writername;
	/**
	 * Kept as the server's text; nothing here parses it into a date.
	 */
	private String createtime;
	private String message;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWriter() {
		return writer;
	}

	public void setWriter(int writer) {
		this.writer = writer;
	}

	public String getWritername() {
		return writername;
	}

	public void setWritername(String writername) {
		this.writername = writername;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
