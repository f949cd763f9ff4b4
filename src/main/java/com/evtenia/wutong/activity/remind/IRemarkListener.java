/*
 * Callback that receives a remind id, a name and a remark name.
 */
package com.evtenia.wutong.activity.remind;

public interface IRemarkListener {

	void ui(int remindId, String name, String remarkName);
	
}
