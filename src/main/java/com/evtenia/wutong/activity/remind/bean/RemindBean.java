/*
 * Response model that extends Resp with an ordered list of Remind entries, reached through a plain
 * getter and setter pair.
 */
package com.evtenia.wutong.activity.remind.bean;

import com.evtenia.wutong.model.Resp;
import com.evtenia.wutong.zjj.entities.Remind;

import java.util.LinkedList;

public class RemindBean extends Resp{
	private static final long serialVersionUID = 1L;
	private LinkedList<Remind> reminds;

	public LinkedList<Remind> getReminds() {
		return reminds;
	}

	public void setReminds(LinkedList<Remind> reminds) {
		this.reminds = reminds;
	}
	
	
}
