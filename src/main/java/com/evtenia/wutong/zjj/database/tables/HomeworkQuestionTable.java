/*
 * Caches Question objects as JSON keyed by question id and grouped under a remind value. save
 * replaces rows by id, read returns every question of a remind newest first, and readReply totals
 * the reply entries across those questions. save and read close the database when they finish, but
 * readReply does not.
 */
package com.evtenia.wutong.zjj.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtenia.wutong.zjj.database.base.UITable;
import com.evtenia.wutong.zjj.entities.results.QuestionListResult;
import com.evtenia.wutong.zjj.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeworkQuestionTable extends UITable {

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id_ is the primary key, so saving a question id that already exists overwrites it, even
		// when it was filed under a different remind.
		String sql = "create table "
				+ TABLE_NAME + "(" + COLUMN_REMIND
				+ " VARCHAR," + COLUMN_ID + " VARCHAR PRIMARY KEY,"
				+ COLUMN_UPDATE_TIME + " DATETIME," + COLUMN_JSON
				+ " TEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

	}

	private static final String COLUMN_ID = "id_";
	private static final String COLUMN_REMIND = "remind";
	private static final String COLUMN_UPDATE_TIME = "updatetime";
	private static final String COLUMN_JSON = "json";
	private static final String TABLE_NAME = "homework_question";

	/**
	 * Returns before opening the database when the list is null or empty. All items are written
	 * with one reused ContentValues.
	 */
	public void save(String remind, List<QuestionListResult.Question> questionList) {
		if (questionList == null || questionList.isEmpty())
			return;
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		for (QuestionListResult.Question item : questionList) {
			values.put(COLUMN_REMIND, remind);
			values.put(COLUMN_ID, item.id);
			values.put(COLUMN_UPDATE_TIME, item.updatetime);
			values.put(COLUMN_JSON, GsonUtils.toJson(item));
			database.replace(TABLE_NAME, null, values);
		}
		database.close();
	}

	/**
	 * Has no row limit. When no row matches, an empty list is returned.
	 */
	public List<QuestionListResult.Question> read(String remind) {
		List<QuestionListResult.Question> questionList = new ArrayList<QuestionListResult.Question>();
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor c = database.query(TABLE_NAME, null, COLUMN_REMIND + " = ?", new String[]{remind}, null, null, COLUMN_UPDATE_TIME + " desc");
		while (c.moveToNext()) {
			String item = c.getString(c.getColumnIndex(COLUMN_JSON));
			QuestionListResult.Question quest = GsonUtils.fromJson(item, QuestionListResult.Question.class);
			questionList.add(quest);
		}
		c.close();
		database.close();
		return questionList;
	}

	// 获得回复数
	public int readReply(String remind) {
		int replyNum = 0;
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor c = database.query(TABLE_NAME, null, COLUMN_REMIND + " = ?", new String[]{remind}, null, null, COLUMN_UPDATE_TIME + " desc");
		while (c.moveToNext()) {
			String item = c.getString(c.getColumnIndex(COLUMN_JSON));
			QuestionListResult.Question question = GsonUtils.fromJson(item, QuestionListResult.Question.class);

			if (question.reply != null) {
				for (int i = 0; i < question.reply.size(); i++) {
					replyNum++;
				}
			}
		}
		c.close();

		return replyNum;
	}

}
