/*
 * Parsed page of messages; chats has only a getter and stays null unless parsing fills it.
 */
package com.evtenia.wutong.activity.bean.discuss;

import com.evtenia.wutong.activity.bean.SimpleMsg;

import java.util.List;

/**
 * Answer of a page of chat messages.
 */
public class ChatsMsgInfo extends SimpleMsg {
	private List<Chats> chats;

	public List<Chats> getChats() {
		return chats;
	}
}
