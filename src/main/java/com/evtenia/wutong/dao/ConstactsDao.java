/*
 * Caches an address book (ConstactsInfo) in two tables: constacts_class_cache holds the school and
 * class rows, and constacts_stu_cache holds their members, with every row tagged by userid. The
 * school is stored as a class row with id 0 and its members with belong_id 0, and queryAll uses
 * that marker on read to tell the school apart from the classes. getMembers serves both cases: it
 * returns Members for belong_id 0 and Members_Class otherwise, and it leaves out members whose
 * role is "1". insert appends rows without checking for existing ones; deleteAll(userid) clears
 * both tables for a user.
 */
package com.evtenia.wutong.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtenia.wutong.activity.bean.Classes;
import com.evtenia.wutong.activity.bean.ConstactsInfo;
import com.evtenia.wutong.activity.bean.Members;
import com.evtenia.wutong.activity.bean.Members_Class;
import com.evtenia.wutong.activity.bean.SchoolInfo;

import java.util.ArrayList;
import java.util.List;

public class ConstactsDao {
	private SQLiteDao dao;
	private String tab_class;
	private String tab_members;

	public ConstactsDao(Context context) {
		dao = new SQLiteDao(context);
		tab_class = "constacts_class_cache";
		tab_members = "constacts_stu_cache";
	}

	/**
	 * 通讯录信息
	 */
	public void insert(ConstactsInfo constactsInfo, int userid) {
		SQLiteDatabase db = dao.getWritableDatabase();
		SchoolInfo school = constactsInfo.getSchool();
		if (school != null) {
			// The school row and its members are written only when the school has at least one
			// member; the school row uses id 0 as its marker.
			if (school.getMembers().size() > 0) {
				ContentValues values = new ContentValues();
				values.put("code", school.getCode());
				values.put("name", school.getName());
				values.put("id", 0);
				values.put("userid", userid);
				db.insert(tab_class, null, values);
				if (school.getMembers() != null) {
					List<Members> list = school.getMembers();
					for (Members m : list) {
						ContentValues values_members = new ContentValues();
						values_members.put("role", m.getRole());
						values_members.put("name", m.getName());
						values_members.put("email", m.getEmail());
						values_members
								.put("headsmallurl", m.getHeadsmallurl());
						values_members.put("phone", m.getPhone());
						values_members.put("id", m.getId());
						// belong_id 0 links these members to the school row rather than to a
						// class.
						values_members.put("belong_id", 0);
						values_members.put("userid", userid);
						db.insert(tab_members, null, values_members);
					}
				}
			}
		}
		List<Classes> classes = constactsInfo.getClasses();
		for (Classes c : classes) {
			// Null entries in the class list are skipped.
			if (c != null) {
				ContentValues values = new ContentValues();
				values.put("code", c.getCode());
				values.put("name", c.getName());
				values.put("id", c.getId());
				values.put("userid", userid);
				db.insert(tab_class, null, values);
				// The class row is written even when the class has no members; member rows follow
				// only when the list is non-empty.
				if (c.getMembers().size() > 0) {
					List<Members_Class> list = c.getMembers();
					if (list.size() > 0) {
						for (Members_Class m : list) {
							ContentValues values_members = new ContentValues();
							values_members.put("role", m.getRole());
							values_members.put("name", m.getName());
							values_members.put("email", m.getEmail());
							values_members.put("headsmallurl",
									m.getHeadsmallurl());
							values_members.put("phone",
									m.getPhone() == null ? "" : m.getPhone());
							values_members.put("id", m.getId());
							// Class members are linked to their class through belong_id = class
							// id.
							values_members.put("belong_id", c.getId());
							values_members.put("userid", userid);
							db.insert(tab_members, null, values_members);
						}
					}
				}
			}
		}
		if (db != null) {
			db.close();
		}
	}
	
	/**
	 * Returns the name of the first cached class row with this classid for the user, or an empty
	 * string if there is none; a classid of 0 yields the school's name.
	 */
	public String getClassName(int classid, int id) {
		SQLiteDatabase db = dao.getWritableDatabase();
		String sql = "select * from " + tab_class + " where userid=" + id+" and id="+classid;
		Cursor cursor = db.rawQuery(sql, null);
		String classname="";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				classname = cursor.getString(cursor.getColumnIndex("name"));
				break;
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return classname;
	}

	public ConstactsInfo queryAll(int id) {
		ConstactsInfo constactsInfo = null;
		SQLiteDatabase db = dao.getWritableDatabase();
		String sql = "select * from " + tab_class + " where userid=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		// The result is built only when the cursor is non-null; otherwise null is returned.
		if (cursor != null) {
			constactsInfo = new ConstactsInfo();
			SchoolInfo school = null;
			List<Classes> list = new ArrayList<Classes>();
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("id"));
				// A row with id 0 is the school. If several id-0 rows exist, for example after two
				// inserts, the last one read replaces the earlier ones.
				if (_id == 0) {
					school = new SchoolInfo();
					school.setCode(cursor.getString(cursor.getColumnIndex("code")));
					school.setName(cursor.getString(cursor.getColumnIndex("name")));
					// With id 0, getMembers returns a List of Members, which is what makes this
					// cast match.
					school.setMembers((List<Members>) getMembers(db, 0, id));
				} else {
					Classes classes = new Classes();
					classes.setId(_id);
					classes.setCode(cursor.getString(cursor.getColumnIndex("code")));
					classes.setName(cursor.getString(cursor.getColumnIndex("name")));
					// Each class loads its members through a nested query on the same open
					// database, which is closed only after the loop.
					classes.setMembers((List<Members_Class>) getMembers(db, _id, id));
					list.add(classes);
				}
			}
			constactsInfo.setSchool(school);
			constactsInfo.setClasses(list);
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return constactsInfo;
	}
	
	/**
	 * 仅班级所有学生信息
	 */
	public List<Classes> queryAllClassStudents(int id) {
		List<Classes> list_classes = null;
		SQLiteDatabase db = dao.getWritableDatabase();
		String sql = "select * from " + tab_class + " where userid=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			list_classes = new ArrayList<Classes>();
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("id"));
				// The school row (id 0) is skipped, so only classes and their members are
				// returned.
				if (_id != 0) {
					Classes classes = new Classes();
					classes.setId(_id);
					classes.setCode(cursor.getString(cursor.getColumnIndex("code")));
					classes.setName(cursor.getString(cursor.getColumnIndex("name")));
					classes.setMembers((List<Members_Class>) getMembers(db, _id, id));
					list_classes.add(classes);
				}
			}
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return list_classes;
	}
	/**
	 * Uses the caller's open database and leaves it open; closing it is up to the caller.
	 */
	public List<?> getMembers(SQLiteDatabase db, int id, int userid) {
		String sql2 = "select * from " + tab_members + " where belong_id=" + id + " and userid=" + userid;
		Cursor cursor2 = db.rawQuery(sql2, null);
		List<Members> list = new ArrayList<Members>();
		List<Members_Class> list_class = new ArrayList<Members_Class>();
		if (cursor2 != null) {
			while (cursor2.moveToNext()) {
				// Members with role "1" are left out of both the school and the class lists.
				if(!cursor2.getString(cursor2.getColumnIndex("role")).equals("1")){
					if (id == 0) {
						Members m = new Members();
						m.setEmail(cursor2.getString(cursor2.getColumnIndex("email")));
						m.setHeadsmallurl(cursor2.getString(cursor2.getColumnIndex("headsmallurl")));
						m.setId(cursor2.getInt(cursor2.getColumnIndex("id")));
						m.setName(cursor2.getString(cursor2.getColumnIndex("name")));
						m.setPhone(cursor2.getString(cursor2.getColumnIndex("phone")));
						m.setRole(cursor2.getString(cursor2.getColumnIndex("role")));
						list.add(m);
					} else {
						Members_Class m = new Members_Class();
						m.setEmail(cursor2.getString(cursor2.getColumnIndex("email")));
						m.setHeadsmallurl(cursor2.getString(cursor2.getColumnIndex("headsmallurl")));
						m.setId(cursor2.getInt(cursor2.getColumnIndex("id")));
						m.setName(cursor2.getString(cursor2.getColumnIndex("name")));
						m.setPhone(cursor2.getString(cursor2.getColumnIndex("phone")));
						m.setRole(cursor2.getString(cursor2.getColumnIndex("role")));
						list_class.add(m);
					}
				}
			}
		}
		if(cursor2!=null){
			cursor2.close();
		}
		// The returned list type depends on id: Members_Class for a class and Members for the
		// school (id 0).
		if (id != 0) {
			return list_class;
		} else {
			return list;
		}
	}
	
	/**
	 * Removes all class and member rows cached for this user from both tables.
	 */
	public void deleteAll(int userid){
		SQLiteDatabase db = dao.getWritableDatabase();
		String sql = "delete from "+
				tab_class+" where userid="+userid;
		db.execSQL(sql);
		sql = "delete from "+
				tab_members+" where userid="+userid;
		db.execSQL(sql);
		if(db!=null){
			db.close();
		}
	}
}
