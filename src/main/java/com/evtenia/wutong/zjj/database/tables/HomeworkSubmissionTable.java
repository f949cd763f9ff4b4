/*
 * Keeps one HomeworkSubmissionResult per remind id, stored whole as JSON. save overwrites by that
 * id, and readHomeworkSubmissionResult returns the stored result for an id, or null when there is
 * none.
 */
package com.evtenia.wutong.zjj.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtenia.wutong.zjj.database.base.UITable;
import com.evtenia.wutong.zjj.entities.results.HomeworkSubmissionResult;
import com.evtenia.wutong.zjj.utils.GsonUtils;

public class HomeworkSubmissionTable extends UITable {
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table " + TABLE_NAME + "(" + COLUMN_ID
				+ " VARCHAR PRIMARY KEY," 
				+ COLUMN_UPDATE_TIME + " DATETIME," + COLUMN_JSON
				+ " TEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

	}
	
	private static final String COLUMN_ID = "id_";
	private static final String COLUMN_UPDATE_TIME = "updatetime";
	private static final String COLUMN_JSON = "json";
	private static final String TABLE_NAME = "homework_submission";

	/**
	 * The id and update time come from remindList.remind, so that field must be non-null. The
	 * whole result object is serialized into the JSON column.
	 */
	public void save(HomeworkSubmissionResult remindList) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
			values.put(COLUMN_ID, remindList.remind.id);
			values.put(COLUMN_UPDATE_TIME, remindList.remind.updatetime);
			values.put(COLUMN_JSON, GsonUtils.toJson(remindList));
			database.replace(TABLE_NAME, null, values);
		}

	/**
	 * Because id_ is the primary key, at most one row matches. The loop keeps the last row parsed
	 * and leaves null when nothing matches.
	 */
	public HomeworkSubmissionResult readHomeworkSubmissionResult(String remind) {
		HomeworkSubmissionResult remindList = null;
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor c = database.query(TABLE_NAME, null, COLUMN_ID + " = ?", new String[]{remind}, null, null, COLUMN_UPDATE_TIME + " desc");
		while (c.moveToNext()) {
			String item = c.getString(c.getColumnIndex(COLUMN_JSON));
			remindList = GsonUtils.fromJson(item, HomeworkSubmissionResult.class);
		}
		if (c != null)
			c.close();
		return remindList;
	}
	
}
