/*
 * Holds one chat session as thirteen String fields with plain getters and setters, matching the
 * objects that SessionList reads from the JSON key sessions. Nothing here parses or checks values,
 * so flags and counts arrive as text and callers convert them. No serialVersionUID is declared, so
 * the JVM derives one from the class shape, and adding or removing fields makes earlier serialized
 * copies unreadable.
 */
package com.evtenia.wutong.model;

import java.io.Serializable;

/**
 * @comments:会话类
 */


public class Session implements Serializable {

	/**
	 * Flag values here and in top, block and notify are stored exactly as received; any field
	 * missing from the data stays null.
	 */
	private String userp2p; // 是否是一对一会话
	private String sessionid; // 会话ID
	private String top; // 是否置顶
	private String block; // 是否免打扰
	private String sessionname; // 会话名称
	private String sessionimg; // 会话头像
	/**
	 * Though it is a count, it is a String, so callers must parse it before comparing or adding.
	 */
	private String currentmsg; // 未读消息数
	private String lastmsg; // 最后发送的一条消息的摘要
	private String type; // 最后消息的类型
	private String updatetime; // 最后消息的时间
	private String newmsgflag; // 未读消息的标识
	private String notify; // 免打扰开关
	private String lastmsgid;//最后消息的ID
	
	
public String getUserp2p() {
		return userp2p;
	}

	public void setUserp2p(String userp2p) {
		this.userp2p = userp2p;
	}
	
	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getSessionname() {
		return sessionname;
	}

	public void setSessionname(String sessionname) {
		this.sessionname = sessionname;
	}

	public String getSessionimg() {
		return sessionimg;
	}

	public void setSessionimg(String sessionimg) {
		this.sessionimg = sessionimg;
	}

	public String getCurrentmsg() {
		return currentmsg;
	}

	public void setCurrentmsg(String currentmsg) {
		this.currentmsg = currentmsg;
	}

	public String getLastmsg() {
		return lastmsg;
	}

	public void setLastmsg(String lastmsg) {
		this.lastmsg = lastmsg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getNewmsgflag() {
		return newmsgflag;
	}

	public void setNewmsgflag(String newmsgflag) {
		this.newmsgflag = newmsgflag;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}

	public String getLastmsgid() {
		return lastmsgid;
	}

	public void setLastmsgid(String lastmsgid) {
		this.lastmsgid = lastmsgid;
	}
	

}
