/*
 * Response wrapper holding a single Remind, which Gson reads from the JSON key remind.
 */
package com.evtenia.wutong.model.remind;

import com.evtenia.wutong.model.Resp;

public class RemindInfo extends Resp {

	private Remind remind;

	public Remind getRemind() {
		return remind;
	}

	public void setRemind(Remind remind) {
		this.remind = remind;
	}
}
