/*
 * Plain data holder for a discussion group: its name, a push switch, an int p2p value, the owner
 * and an OwnerBrief, an id and the member list. Every field has a plain getter and setter. Unlike
 * SessionList it is not Serializable and has no parent class.
 */
package com.evtenia.wutong.activity.bean.discuss;

import java.util.List;

public class Sessions{
	
	/** 讨论组名称 */
	private String name;
	/** 1 - 打开推送 0 - 关闭推送*/
	private int push;
	private int p2p;
	private int owner;
	private OwnerBrief ownerbrief;
	private int id;
	/**
	 * Stored and returned as the same reference, so changes made through the getter's list show up
	 * here; it is null until it is set.
	 */
	private List<MembersInDiscussion> members;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPush() {
		return push;
	}
	public void setPush(int push) {
		this.push = push;
	}
	public int getP2p() {
		return p2p;
	}
	public void setP2p(int p2p) {
		this.p2p = p2p;
	}
	public int getOwner() {
		return owner;
	}
	public void setOwner(int owner) {
		this.owner = owner;
	}
	public OwnerBrief getOwnerbrief() {
		return ownerbrief;
	}
	public void setOwnerbrief(OwnerBrief ownerbrief) {
		this.ownerbrief = ownerbrief;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public List<MembersInDiscussion> getMembers() {
		return members;
	}
	public void setMembers(List<MembersInDiscussion> members) {
		this.members = members;
	}
}
