/*
 * Response wrapper whose reminds LinkedList Gson fills from the JSON key reminds; the field stays
 * null when the key is absent.
 */
package com.evtenia.wutong.model.remind;

import com.evtenia.wutong.model.Resp;

import java.util.LinkedList;

public class RemindList extends Resp {
	private static final long serialVersionUID = 1L;
	private LinkedList<Remind> reminds;

	public LinkedList<Remind> getReminds() {
		return reminds;
	}

	public void setReminds(LinkedList<Remind> reminds) {
		this.reminds = reminds;
	}

}
