/*
 * Holds one Remind being edited as static state shared across screens, alongside the static update
 * and remindId values. setRemind stores a copy made by myClone, and clear starts a fresh Remind
 * with empty lists. The toggle and setter methods then edit that single instance, so setRemind or
 * clear must run before any of them.
 */
package com.evtenia.wutong.activity.remind;

import com.evtenia.wutong.model.remind.Remind;

import java.util.ArrayList;

public class RemindContent {
	public static boolean update = false;
	public static int remindId;
	private static Remind remind;

	public static void setRemind(Remind r) {
		remind = r.myClone();
	}

	public static Remind getRemind() {
		return remind;
	}

	public static void clear() {
		remind = new Remind();
		remind.setClasslist(new ArrayList<Integer>());
		remind.setUserlist(new ArrayList<Integer>());
		remind.setImgid(new ArrayList<String>());
	}

	/**
	 * 处理班级列表
	 * 
	 * @param id
	 * @return true表示添加班级，false表示删除班级
	 */
	public static boolean classlist(int id) {
		boolean bl;
		// Toggles the id. If it is present, it is removed and false is returned; the cast to
		// Object removes by value, not by index. If it is absent, it is added and true is
		// returned. Calling classlist(5) twice adds 5, then removes it.
		if (remind.getClasslist().contains(id)) {
			remind.getClasslist().remove((Object) id);
			bl = false;
		} else {
			remind.getClasslist().add(id);
			bl = true;
		}
		return bl;
	}

	/**
	 * 处理联系人列表
	 * 
	 * @param id
	 * @return true表示添加联系人，false表示删除联系人
	 */
	public static boolean userlist(int id) {
		boolean bl;
		if (remind.getUserlist().contains(id)) {
			remind.getUserlist().remove((Object) id);
			bl = false;
		} else {
			remind.getUserlist().add(id);
			bl = true;
		}
		return bl;
	}

	public static void message(String mess) {
		remind.setMessage(mess);
	}

	public static void audio(String id, int len) {
		remind.setAudioid(id);
		remind.setAudiolen(len);
	}

	/**
	 * Appends without checking for duplicates; removeImage removes only the first equal string.
	 */
	public static void addImage(String id) {
		remind.getImgid().add(id);
	}

	public static void removeImage(String id) {
		remind.getImgid().remove(id);
	}
}
