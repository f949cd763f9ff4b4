/*
 * Process-wide cache of class lists reached through instance(): the owned list, the joined list, a
 * merged list and the open class. Setters either append without duplicates or replace contents in
 * place, so list references handed out by the getters stay valid. The merged list changes only
 * through addAllToAllClassList and the two remove methods.
 */
package com.evtenia.wutong.util;

import com.evtenia.wutong.model.classes.ClassBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存中的班级数据：我创建的班级、我加入的班级、两者合并的列表，以及当前打开的班级。
 */
public class ClassData {

	/** 班级设置页成员表格的删除模式 */
	public static boolean flag = false;

	private static ClassData instance;

	private List<ClassBean> ownerClass = new ArrayList<ClassBean>();
	private List<ClassBean> joinClass = new ArrayList<ClassBean>();
	private List<ClassBean> allClassList = new ArrayList<ClassBean>();
	private ClassBean curClass;

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ClassData instance() {
		if (instance == null) {
			instance = new ClassData();
		}
		return instance;
	}

	public ClassBean getCurClass() {
		return curClass;
	}

	public void setCurClass(ClassBean c) {
		curClass = c;
	}

	public List<ClassBean> getOwnerClass() {
		return ownerClass;
	}

	/** 追加一个创建的班级 */
	public void setOwnerClass(ClassBean c) {
		if (c != null && !ownerClass.contains(c)) {
			ownerClass.add(c);
		}
	}

	/** 用服务器返回的列表替换创建的班级 */
	public void setOwnerClass(List<ClassBean> list) {
		// Cleared and refilled rather than reassigned, so a list a caller got earlier shows the
		// new contents.
		ownerClass.clear();
		if (list != null) {
			ownerClass.addAll(list);
		}
	}

	public List<ClassBean> getJoinClass() {
		return joinClass;
	}

	/** 追加一个加入的班级 */
	public void setJoinClass(ClassBean c) {
		if (c != null && !joinClass.contains(c)) {
			joinClass.add(c);
		}
	}

	/** 用服务器返回的列表替换加入的班级 */
	public void setJoinClass(List<ClassBean> list) {
		joinClass.clear();
		if (list != null) {
			joinClass.addAll(list);
		}
	}

	public void addJoinClasses(ClassBean c) {
		setJoinClass(c);
	}

	public void removeOwnerClass(ClassBean c) {
		ownerClass.remove(c);
		// Also dropped from the merged list, so that list stays in step without a re-merge.
		allClassList.remove(c);
	}

	public void removeJoinClass(ClassBean c) {
		joinClass.remove(c);
		allClassList.remove(c);
	}

	/** 班级改名后同步缓存中的名称 */
	public void updateOwner(ClassBean c, String name) {
		for (ClassBean b : ownerClass) {
			// Renaming the shared object also changes it in allClassList, which holds the same
			// references.
			if (b.equals(c)) {
				b.setName(name);
			}
		}
		if (curClass != null && curClass.equals(c)) {
			curClass.setName(name);
		}
	}

	/** 重新合并创建的和加入的班级 */
	public void addAllToAllClassList() {
		allClassList.clear();
		allClassList.addAll(ownerClass);
		for (ClassBean c : joinClass) {
			// Owned entries come first, and joined ones already present are skipped: owned [A,B]
			// and joined [B,C] give [A,B,C].
			if (!allClassList.contains(c)) {
				allClassList.add(c);
			}
		}
	}

	public List<ClassBean> getAllClassList() {
		return allClassList;
	}

	/** 按班级id查找，找不到返回null */
	public ClassBean get(int classId) {
		// Owned classes are searched first, so a class in both lists returns its owned entry.
		for (ClassBean c : ownerClass) {
			if (c.getId() == classId) {
				return c;
			}
		}
		for (ClassBean c : joinClass) {
			if (c.getId() == classId) {
				return c;
			}
		}
		return null;
	}

	public ClassBean getClassBean(int classId) {
		return get(classId);
	}

	/** 清空班级列表；当前班级保留，打开中的班级页面仍可使用 */
	public void clearAll() {
		ownerClass.clear();
		joinClass.clear();
		allClassList.clear();
	}
}
