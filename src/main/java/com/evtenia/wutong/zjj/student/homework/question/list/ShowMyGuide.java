/*
 * Callback interface with one method taking a single boolean flag.
 */
package com.evtenia.wutong.zjj.student.homework.question.list;

public interface ShowMyGuide {
	public void showMyGuide(boolean b);
}
