/*
 * Response that adds a single Chats object to the fields inherited from Resp.
 */
package com.evtenia.wutong.activity.bean.discuss;

import com.evtenia.wutong.model.Resp;

public class ChatSuccessResp extends Resp {
	private static final long serialVersionUID = 1L;
	private Chats chat;

	public Chats getChat() {
		return chat;
	}

	public void setChat(Chats chat) {
		this.chat = chat;
	}
}
