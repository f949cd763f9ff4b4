/*
 * Caches class records in the table "classes_cache", grouped under a belong_id, together with
 * optional owner columns. insertData writes one row per call with no duplicate check; when isowner
 * is true and the class has no usable owner, the owner columns are filled from Constant instead.
 * getClassList returns only id, code and name as Classes, while queryAll rebuilds ClassBean
 * objects and attaches an owner User only when owner_id is nonzero. Rows are removed either by
 * belong_id or by class id, and none of these methods closes the database.
 */
package com.evtenia.wutong.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtenia.wutong.activity.bean.Classes;
import com.evtenia.wutong.model.classes.ClassBean;
import com.evtenia.wutong.model.classes.User;
import com.evtenia.wutong.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class ClassesDao {
	private SQLiteDao dao;
	private String tab_name;

	public ClassesDao(Context context) {
		dao = new SQLiteDao(context);
		tab_name = "classes_cache";
	}

	/**
	 * 插入班级
	 * 
	 * @param classes
	 */
	public void insertData(ClassBean classes,int belong_id,boolean isowner) {
		SQLiteDatabase db = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", classes.getId());
		values.put("code", classes.getCode());
		values.put("belong_id", belong_id);
		values.put("name", classes.getName());
		// isowner decides what happens when the class carries no usable owner: fall back to
		// Constant, or leave the owner columns empty.
		if(isowner){
			// An owner counts as usable only when it is non-null and has a nonzero id.
			if(classes.getOwnerbrief()!=null && classes.getOwnerbrief().getId()!=0){
				values.put("owner_id", classes.getOwnerbrief().getId());
				values.put("owner_name",classes.getOwnerbrief().getName());
				values.put("owner_signiture", classes.getOwnerbrief().getSigniture());
				values.put("owner_headsmallurl",classes.getOwnerbrief().getHeadsmallurl());
				values.put("owner_phone", classes.getOwnerbrief().getPhone());
			}else{
				// Fallback owner values come from Constant; the signiture is stored as an empty
				// string.
				values.put("owner_id", Constant.getId());
				values.put("owner_name",Constant.getName());
				values.put("owner_signiture","");
				values.put("owner_headsmallurl",Constant.getPhoto());
				values.put("owner_phone", Constant.getPhone());
			}
		}else{
			// Without isowner and without a usable owner, the owner columns stay unset, and
			// queryAll then reads owner_id as 0 and attaches no owner.
			if(classes.getOwnerbrief()!=null && classes.getOwnerbrief().getId()!=0){
				values.put("owner_id", classes.getOwnerbrief().getId());
				values.put("owner_name",classes.getOwnerbrief().getName());
				values.put("owner_signiture", classes.getOwnerbrief().getSigniture());
				values.put("owner_headsmallurl",classes.getOwnerbrief().getHeadsmallurl());
				values.put("owner_phone", classes.getOwnerbrief().getPhone());
			}
		}
		db.insert(tab_name, null, values);
	}

	/**
	 * 班级列表
	 */
	public List<Classes> getClassList(int id) {
		List<Classes> list = new ArrayList<Classes>();
		SQLiteDatabase db = dao.getWritableDatabase();
		// belong_id is concatenated into the SQL; every class cached under it is returned.
		String sql = "select * from " + tab_name + " where belong_id=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Classes classes = new Classes();
				classes.setId(cursor.getInt(cursor.getColumnIndex("id")));
				classes.setCode(cursor.getString(cursor.getColumnIndex("code")));
				classes.setName(cursor.getString(cursor.getColumnIndex("name")));
				list.add(classes);
			}
		}
		return list;
	}
	
	public List<ClassBean> queryAll(int id) {
		List<ClassBean> list = new ArrayList<ClassBean>();
		SQLiteDatabase db = dao.getWritableDatabase();
		String sql = "select * from " + tab_name + " where belong_id=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ClassBean classes = new ClassBean();
				classes.setId(cursor.getInt(cursor.getColumnIndex("id")));
				classes.setCode(cursor.getString(cursor.getColumnIndex("code")));
				classes.setName(cursor.getString(cursor.getColumnIndex("name")));
				int owner_id = cursor.getInt(cursor.getColumnIndex("owner_id"));
				// An owner_id of 0 marks a class with no cached owner, so setOwner and
				// setOwnerbrief are skipped and those fields stay as the new ClassBean has them.
				if(owner_id!=0){
					classes.setOwner(owner_id);
					User user = new User();
					user.setId(owner_id);
					user.setName(cursor.getString(cursor.getColumnIndex("owner_name")));
					user.setSigniture(cursor.getString(cursor.getColumnIndex("owner_signiture")));
					user.setPhone(cursor.getString(cursor.getColumnIndex("owner_phone")));
					user.setHeadsmallurl(cursor.getString(cursor.getColumnIndex("owner_headsmallurl")));
					classes.setOwnerbrief(user);
				}
				list.add(classes);
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return list;
	}

	public void deleteAll(int belong_id) {
		SQLiteDatabase db = dao.getWritableDatabase();
		// Removes every class cached under this belong_id.
		String sql = "delete from " + tab_name + " where belong_id=" + belong_id;
		db.execSQL(sql);
	}
	
	public void deleteClass(int classId) {
		SQLiteDatabase db = dao.getWritableDatabase();
		// Deletes by class id alone, so a class cached under several belong_id values is removed
		// from all of them.
		String sql = "delete from " + tab_name + " where id=" + classId;
		db.execSQL(sql);
	}
}
