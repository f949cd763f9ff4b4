/*
 * Caches chat messages in the local table "chatmessage_cache", scoped by session (belong_id) and
 * by user (userid). insert skips a message whose nonzero id is already cached for that session and
 * user, and update deletes the row whose createtime equals the chat's cache time before calling
 * insert. Both query methods count the matching rows first and then read at most 18 rows in
 * ascending createtime order, offset so that the newest 18 come back oldest first. The query
 * methods and deleteAllBySessionid close the database when done; insert and update leave it open.
 */
package com.evtenia.wutong.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtenia.wutong.activity.bean.discuss.Chats;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageDao {
	/**
	 * Helper from which every method obtains the writable database.
	 */
	private SQLiteDao dao;
	private String tab_name;

	public ChatMessageDao(Context context) {
		dao = new SQLiteDao(context);
		tab_name = "chatmessage_cache";
	}

	/**
	 * 更新讨论
	 */
	public void update(Chats chat, int sessionid, int userid) {
		SQLiteDatabase db = dao.getWritableDatabase();
		// The session and user ids are concatenated into the SQL; only the createtime value is
		// passed as a bound argument.
		String sql = "delete from " + tab_name + " where belong_id=" + sessionid
		+ " and userid=" + userid+" and createtime=?";
		db.execSQL(sql, new Object[] { String.valueOf(chat.getCachetime()) });
		// insert runs its own duplicate check by id, so if a row with the same nonzero id but a
		// different createtime survives the delete, nothing new is written.
		insert(chat, sessionid, userid);
	}
	/**
	 * 插入讨论聊天
	 * 
	 * @param sessionid
	 * @param userid
	 */
	public void insert(Chats chat, int sessionid,int userid) {
		SQLiteDatabase db = dao.getWritableDatabase();
		// A chat with id 0 skips the duplicate check and is always inserted, so repeated id-0
		// chats pile up as separate rows.
		if (chat.getId() != 0) {
			String sql = "select * from " + tab_name + " where belong_id="
					+ sessionid + " and userid=" + userid + " and id="
					+ chat.getId();
			Cursor cursor = db.rawQuery(sql, null);
			boolean isExist = false;
			if (cursor != null) {
				// Only existence matters, so the loop stops at the first matching row.
				while (cursor.moveToNext()) {
					isExist = true;
					break;
				}
			}
			// A duplicate was found: close the cursor and return without writing anything.
			if (isExist) {
				if (cursor != null) {
					cursor.close();
				}
				return;
			}
		}
		ContentValues values = new ContentValues();
		values.put("id", chat.getId());
		values.put("belong_id", sessionid);
		values.put("writer", chat.getWriter());
		values.put("writername", chat.getWritername());
		values.put("headsmallurl", chat.getHeadsmallurl());
		values.put("createtime", chat.getCreatetime());
		values.put("type", chat.getType());
		values.put("userid", userid);
		values.put("message", chat.getMessage());
		values.put("imgurl", chat.getImgurl());
		values.put("imgsmallurl", chat.getImgsmallurl());
		values.put("audiourl", chat.getAudiourl());
		// The audio length is stored as a Long; the query methods read it back with getInt.
		values.put("audiolen", Long.valueOf(chat.getAudiolen()));
		db.insert(tab_name, null, values);
	}
	

	/**
	 * 查询讨论
	 * 
	 * @param sessionid
	 */
	public List<Chats> queryAllByCreatetime(int sessionid,
			int userid, String createtime) {
		SQLiteDatabase db = dao.getWritableDatabase();
		List<Chats> data = new ArrayList<Chats>();
		String sql_result = "select count(*) from " + tab_name
				+ " where belong_id=" + sessionid+" and userid= "+userid+" and createtime>?";
		// Counts the rows newer than createtime so the offset below can skip all but the newest
		// 18.
		Cursor cursor_result = db.rawQuery(sql_result, new String[] { String.valueOf(createtime) });
		cursor_result.moveToFirst();
		long result = cursor_result.getLong(0);
		long result_offset = 0;
		// Example: 25 matching rows give offset 7, so rows 8 to 25 in ascending order are
		// returned; 10 rows give offset 0 and all 10 are returned.
		if (result > 18) {
			result_offset = result - 18;
		}
		String sql = "select * from " + tab_name + " where belong_id=" + sessionid
				+ " and userid=" + userid+" and createtime>? order by createtime asc limit 18 offset " + result_offset;
		// The same variable is reused for the page query, replacing the count cursor.
		cursor_result = db.rawQuery(sql, new String[] { String.valueOf(createtime) });
		if (cursor_result != null) {
			while (cursor_result.moveToNext()) {
				Chats chats = new Chats();
				chats.setId(cursor_result.getInt(cursor_result
						.getColumnIndex("id")));
				chats.setCreatetime(cursor_result.getString(cursor_result
						.getColumnIndex("createtime")));
				chats.setHeadsmallurl(cursor_result.getString(cursor_result
						.getColumnIndex("headsmallurl")));
				chats.setWriter(cursor_result.getInt(cursor_result
						.getColumnIndex("writer")));
				chats.setWritername(cursor_result.getString(cursor_result
						.getColumnIndex("writername")));
				chats.setType(cursor_result.getInt(cursor_result
						.getColumnIndex("type")));
				chats.setMessage(cursor_result.getString(cursor_result
						.getColumnIndex("message")));
				chats.setImgurl(cursor_result.getString(cursor_result
						.getColumnIndex("imgurl")));
				chats.setImgsmallurl(cursor_result.getString(cursor_result
						.getColumnIndex("imgsmallurl")));
				chats.setAudiourl(cursor_result.getString(cursor_result
						.getColumnIndex("audiourl")));
				chats.setAudiolen(cursor_result.getInt(cursor_result
						.getColumnIndex("audiolen")));
				data.add(chats);
			}
		}
		if(cursor_result!=null){
			cursor_result.close();
		}
		db.close();
		return data;
	}
	
	/**
	 * Works like queryAllByCreatetime without the time filter, returning the newest 18 cached
	 * messages of the session in ascending createtime order.
	 */
	public List<Chats> queryAll(int sessionid,int userid) {
		SQLiteDatabase db = dao.getWritableDatabase();
		List<Chats> data = new ArrayList<Chats>();
		String sql_result = "select count(*) from " + tab_name
				+ " where belong_id=" + sessionid+" and userid= "+userid;
		Cursor cursor_result = db.rawQuery(sql_result, null);
		cursor_result.moveToFirst();
		long result = cursor_result.getLong(0);
		long result_offset = 0;
		if (result > 18) {
			result_offset = result - 18;
		}
		String sql = "select * from " + tab_name + " where belong_id=" + sessionid
				+ " and userid= " + userid+" order by createtime asc limit 18 offset " + result_offset;
		cursor_result = db.rawQuery(sql, null);
		if (cursor_result != null) {
			while (cursor_result.moveToNext()) {
				Chats chats = new Chats();
				chats.setId(cursor_result.getInt(cursor_result
						.getColumnIndex("id")));
				chats.setCreatetime(cursor_result.getString(cursor_result
						.getColumnIndex("createtime")));
				chats.setHeadsmallurl(cursor_result.getString(cursor_result
						.getColumnIndex("headsmallurl")));
				chats.setWriter(cursor_result.getInt(cursor_result
						.getColumnIndex("writer")));
				chats.setWritername(cursor_result.getString(cursor_result
						.getColumnIndex("writername")));
				chats.setType(cursor_result.getInt(cursor_result
						.getColumnIndex("type")));
				chats.setMessage(cursor_result.getString(cursor_result
						.getColumnIndex("message")));
				chats.setImgurl(cursor_result.getString(cursor_result
						.getColumnIndex("imgurl")));
				chats.setImgsmallurl(cursor_result.getString(cursor_result
						.getColumnIndex("imgsmallurl")));
				chats.setAudiourl(cursor_result.getString(cursor_result
						.getColumnIndex("audiourl")));
				chats.setAudiolen(cursor_result.getInt(cursor_result
						.getColumnIndex("audiolen")));
				data.add(chats);
			}
		}
		if(cursor_result!=null){
			cursor_result.close();
		}
		db.close();
		return data;
	}
	
	/**
	 * 根据讨论id，删除所有聊天
	 * 
	 * @param sessionid
	 */
	public void deleteAllBySessionid(int sessionid,int userid) {
		SQLiteDatabase db = dao.getWritableDatabase();
		// Removes every cached message for this session and user, whatever its createtime.
		db.execSQL("delete from " + tab_name + " where belong_id=" + sessionid + " and userid=" + userid);
		db.close();
	}
}
