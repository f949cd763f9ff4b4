/*
 * Response model for the user's shares: it extends Resp with follow_number and a list of Shares
 * entries in shared_list. It uses the same Shares element type as BuyBean.
 */
package com.evtenia.wutong.activity.personalcenter.bean;

import com.evtenia.wutong.model.Resp;

import java.util.ArrayList;

/**
 * 我的分享
 */
public class ShareBean extends Resp{

	private static final long serialVersionUID = 1L;

	private int follow_number;
	private ArrayList<Shares> shared_list;
	
	public int getFollow_number() {
		return follow_number;
	}
	public void setFollow_number(int follow_number) {
		this.follow_number = follow_number;
	}
	public ArrayList<Shares> getShared_list() {
		return shared_list;
	}
	public void setShared_list(ArrayList<Shares> shared_list) {
		this.shared_list = shared_list;
	}
	
	
}
