/*
 * Extends ClassesInfo with an int owner value and a ClassesOwnerBrief, both exposed through plain
 * getters and setters.
 */
package com.evtenia.wutong.activity.bean.classes;

public class ClassMyJoinInfo extends ClassesInfo{
	private int owner;
	private ClassesOwnerBrief ownerbrief;
	
	public int getOwner() {
		return owner;
	}
	public void setOwner(int owner) {
		this.owner = owner;
	}
	public ClassesOwnerBrief getOwnerbrief() {
		return ownerbrief;
	}
	public void setOwnerbrief(ClassesOwnerBrief ownerbrief) {
		this.ownerbrief = ownerbrief;
	}

}
