/*
 * Caches a user's chat session list in the SQLite table sessionlist_cache, one row per session
 * tagged with the user id. insert flattens a SessionList and its LastChatBrief into columns, and
 * queryAll rebuilds both objects from every row for that user. deleteAll clears a user's rows. The
 * isread column carries the new-message flag: insert writes it, setRead resets it to 0, and
 * queryAll copies it back into newmsgflag.
 */
package com.evtenia.wutong.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtenia.wutong.activity.bean.discuss.LastChatBrief;
import com.evtenia.wutong.activity.bean.discuss.SessionList;

import java.util.ArrayList;
import java.util.List;

public class SessionDao {
	private SQLiteDao dao;
	private String tab_name;

	public SessionDao(Context context) {
		dao = new SQLiteDao(context);
		tab_name = "sessionlist_cache";
	}

	/**
	 * 插入数据
	 */
	public void insert(SessionList session, int userid,SessionList oldSession) {
		// Adds a row. With a null last brief, text columns become empty, type defaults to 1 and
		// msgid to 0.
		SQLiteDatabase db = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		LastChatBrief last = session.getLastchatbrief();
		values.put("id", session.getId());
		values.put("owner", session.getOwner());
		values.put("writername", last == null ? "" : last.getWritername());
		values.put("createtime", last == null ? "" : last.getCreatetime());
		values.put("userid", userid);
		int type = last == null ? 1 : last.getType();
		values.put("type", type);
		
		String msg = "";
		// Message text is stored only for type 1 briefs; other types keep an empty message.
		if(session.getLastchatbrief()!=null && type == 1){
			msg = session.getLastchatbrief().getMessage();
		}
		int id = last == null ? 0 : last.getId();
		int isread = 0;
		// A session is stored as unread (1) if either the new or the cached copy flags new
		// messages. For example, new flag 0 with old flag 2 gives 1.
		if(oldSession != null){
			if(session.getNewmsgflag() == 0 && oldSession.getNewmsgflag() == 0){
				isread = 0;
			}else{
				isread = 1;
			}
		}else{
			isread = session.getNewmsgflag() == 0 ? 0:1;
		}
		values.put("msgid", id);
		values.put("isread", isread);
		
		
		values.put("message", msg);
		values.put("imgsmallurl", session.getImgsmallurl());
		values.put("name", session.getName());

		db.insert(tab_name, null, values);
	}

	/**
	 * 删除该用户的所有数据
	 */
	public void deleteAll(int userid) {
		SQLiteDatabase db = dao.getWritableDatabase();
		db.execSQL("delete from " + tab_name + " where userid=" + userid);
	}

	/**
	 * 查询该用户的所有数据
	 */
	public List<SessionList> queryAll(int userid) {
		SQLiteDatabase db = dao.getWritableDatabase();
		List<SessionList> data = new ArrayList<SessionList>();
		String sql = "select * from " + tab_name + " where userid=" + userid;
		Cursor cursor = db.rawQuery(sql, null);
		// Every row gets a fresh LastChatBrief, even rows written with no brief.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SessionList session = new SessionList();
				session.setId(cursor.getInt(cursor.getColumnIndex("id")));
				session.setImgsmallurl(cursor.getString(cursor
						.getColumnIndex("imgsmallurl")));
				session.setName(cursor.getString(cursor.getColumnIndex("name")));
				LastChatBrief last = new LastChatBrief();
				last.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				last.setType(cursor.getInt(cursor.getColumnIndex("type")));
				last.setWritername(cursor.getString(cursor
						.getColumnIndex("writername")));
				last.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				last.setId(cursor.getInt(cursor.getColumnIndex("msgid")));
				session.setLastchatbrief(last);
				session.setNewmsgflag(cursor.getInt(cursor
						.getColumnIndex("isread")));
				session.setOwner(cursor
						.getInt(cursor.getColumnIndex("owner")));

				data.add(session);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return data;
	}

	/**
	 * Sets isread to 0 for one session of one user, so queryAll later reports newmsgflag 0.
	 */
	public void setRead(int id,int userid) {
		SQLiteDatabase db = dao.getWritableDatabase();
		String sql = "update " + tab_name
				+ " set isread=0 where id=" + id+" and userid="+userid;
		db.execSQL(sql);
	}
}
