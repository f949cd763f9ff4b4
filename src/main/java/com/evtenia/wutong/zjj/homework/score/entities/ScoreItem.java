/*
 * Holds one named score as text, with an integer serial, all set by the constructor.
 */
package com.evtenia.wutong.zjj.homework.score.entities;

public class ScoreItem {
	public ScoreItem(String name, String score, int serial) {
		this.name = name;
		this.score = score;
		this.serial = serial;
	}

	public String name;
	public String score;
	public int serial;
}
