/*
 * Single callback that receives the chosen date and time as one formatted string.
 */
package com.evtenia.wutong.views;

/**
 * Receives the date and time chosen in DateTimePickDialogUtil, as "yyyy-MM-dd HH:mm".
 */
public interface DataTimeListener {
	void onSetting(String dataTime);
}
