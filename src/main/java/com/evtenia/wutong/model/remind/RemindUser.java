/*
 * One viewer's record on a remind: a name and four int marks, each with a getter and setter, plus
 * a write-only id. Equality rests on id alone, so a list search finds a viewer's entry whatever
 * marks it holds.
 */
package com.evtenia.wutong.model.remind;

import java.io.Serializable;

/**
 * One viewer of a remind and the marks he left (1 set, 0 not).
 */
public class RemindUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int accepted;
	private int rejected;
	private int questionmark;
	private int star;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAccepted() {
		return accepted;
	}

	public void setAccepted(int accepted) {
		this.accepted = accepted;
	}

	public int getRejected() {
		return rejected;
	}

	public void setRejected(int rejected) {
		this.rejected = rejected;
	}

	public int getQuestionmark() {
		return questionmark;
	}

	public void setQuestionmark(int questionmark) {
		this.questionmark = questionmark;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	/** The same viewer when the ids match (RemindInfoActivity finds the user's earlier remark this way). */
	@Override
	public boolean equals(Object o) {
		// name and the marks are ignored; null or any other type gives false through instanceof.
		return o instanceof RemindUser && id == ((RemindUser) o).id;
	}
}
