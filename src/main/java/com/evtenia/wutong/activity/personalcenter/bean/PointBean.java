/*
 * Response model for the user's points: it extends Resp with a total credit count and a list of
 * Points entries in credit_brief, each with a plain getter and setter.
 */
package com.evtenia.wutong.activity.personalcenter.bean;

import com.evtenia.wutong.model.Resp;

import java.util.ArrayList;

/**
 * 我的积分
 */
public class PointBean extends Resp {

	private static final long serialVersionUID = 1L;
	private int credit;
	private ArrayList<Points> credit_brief;

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public ArrayList<Points> getCredit_brief() {
		return credit_brief;
	}

	public void setCredit_brief(ArrayList<Points> credit_brief) {
		this.credit_brief = credit_brief;
	}

}
