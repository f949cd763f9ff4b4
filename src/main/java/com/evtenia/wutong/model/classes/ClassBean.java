/*
 * Holds one classroom's id, code, owner and member list, with an isowner flag whose setter returns
 * this for chaining. getAllMembers builds a display list from the user described by Constant's
 * getters, then members, then owner-only placeholders; equality goes by code alone.
 */
package com.evtenia.wutong.model.classes;

import com.evtenia.wutong.util.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;//这次课堂的id
	private String name;//课堂名称
	private String code;//这次课堂的编码
	private int owner;//课堂拥有者的id
	private User ownerbrief;//课堂拥有者
	private List<User> members;//除开老师外的成员
	private int push;//推送
	private boolean isowner;
	
	public boolean isIsowner() {
		return isowner;
	}

	public ClassBean setIsowner(boolean isowner) {
		this.isowner = isowner;
		return this;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public User getOwnerbrief() {
		return ownerbrief;
	}

	public void setOwnerbrief(User ownerbrief) {
		this.ownerbrief = ownerbrief;
	}

	public List<User> getMembers() {
		return members;
	}

	/**
	 * Public and reused: each getAllMembers call clears and refills this same list, so a list
	 * returned earlier changes too.
	 */
	public List<User> all;

	// 当前用户在首位，其后为成员；拥有者时末尾追加id为-1和0的两个占位项
	public List<User> getAllMembers(boolean isOwer) {
		if (all == null)
			all = new ArrayList<User>();
		else
			all.clear();
		User u = new User();
		u.setHeadsmallurl(Constant.getPhoto());
		u.setRole("1");
		u.setName(Constant.getName());
		u.setId(Constant.getId());
		u.setPhone(Constant.getPhone());
		u.setHeadurl(Constant.getPhoto());
		all.add(u);
		// Null members simply adds nothing, leaving just the current user and any placeholders.
		if (members != null)
			all.addAll(members);
		if (isOwer) {
			User minus = new User();
			minus.setId(-1);
			all.add(minus);
			User add = new User();
			add.setId(0);
			all.add(add);
		}
		return all;
	}

	/**
	 * Rebuilds all with the placeholders and ignores the returned list.
	 */
	public void removeMem() {
		getAllMembers(true);
	}

	public void setMembers(List<User> members) {
		this.members = members;
	}

	@Override
	public boolean equals(Object o) {
		// A null code is never equal to anything, even the same object; the argument must be a
		// ClassBean.
		if (code == null)
			return false;
		return code.equals(((ClassBean) o).getCode());
	}

}
