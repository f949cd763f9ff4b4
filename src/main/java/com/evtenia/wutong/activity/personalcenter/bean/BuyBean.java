/*
 * Response model for the purchased-items list: it extends the shared Resp with a list of Shares
 * entries, read and written through a plain getter and setter.
 */
package com.evtenia.wutong.activity.personalcenter.bean;

import com.evtenia.wutong.model.Resp;

import java.util.ArrayList;

/**
 * 已购项目
 */
public class BuyBean extends Resp{

	private static final long serialVersionUID = 1L;
	private ArrayList<Shares> purchased_list;
	
	public ArrayList<Shares> getPurchased_list() {
		return purchased_list;
	}
	public void setPurchased_list(ArrayList<Shares> purchased_list) {
		this.purchased_list = purchased_list;
	}
	
	
}
