/*
 * Caches marking-list submissions as JSON, with one row per submission id and viewer. save upserts
 * by that pair: it checks isExists first, because the table's primary key is publish_token, which
 * save never writes. read returns the 8 newest rows for the value stored in the remindid column
 * and a viewer. onUpgrade adds the viewer_id column to older tables only if it is missing.
 */
package com.evtenia.wutong.zjj.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtenia.wutong.zjj.database.base.UITable;
import com.evtenia.wutong.zjj.entities.results.HomeworkMarkingListResult;
import com.evtenia.wutong.zjj.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeworkMarkingTable extends UITable {

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No unique constraint covers id_ together with viewer_id. Rows stay unique per pair only
		// through the isExists check in save.
		String sql = "create table " + TABLE_NAME + "(" + COLUMN_ID
				+ " VARCHAR," + COLUMN_REMIND + " VARCHAR,"
				+ COLUMN_UPDATE_TIME + " DATETIME," + COLUMN_JSON + " TEXT,"
				+ COLUMN_PUBLISH_TOKEN + " VARCHAR," + COLUMN_VIEWERID + " INTEGER," + "PRIMARY KEY("
				+ COLUMN_PUBLISH_TOKEN + ")" + ")";
		db.execSQL(sql);
	}

	private static final String COLUMN_ID = "id_";
	private static final String COLUMN_REMIND = "remindid";
	private static final String COLUMN_UPDATE_TIME = "updatetime";
	private static final String COLUMN_PUBLISH_TOKEN = "publish_token";
	private static final String COLUMN_VIEWERID = "viewer_id";
	private static final String COLUMN_JSON = "json";
	private static final String TABLE_NAME = "homework_markinglist";

	/**
	 * The auth argument goes into the remindid column, so read must be called with that same
	 * value. viewerid is put as a string into an INTEGER column. When compared with a bound
	 * string, SQLite applies numeric affinity, so a numeric viewer id still matches. A matching
	 * row is updated; otherwise a new row is inserted.
	 */
	public synchronized void save(List<HomeworkMarkingListResult.Submission> remindList, String auth, String viewerid) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		for (HomeworkMarkingListResult.Submission item : remindList) {
			values.put(COLUMN_ID, item.id);
			values.put(COLUMN_REMIND, auth);
			values.put(COLUMN_UPDATE_TIME, item.createtime);
			values.put(COLUMN_JSON, GsonUtils.toJson(item));
			values.put(COLUMN_VIEWERID, viewerid);
			if (isExists(database, item.id, viewerid)) {
				database.update(TABLE_NAME, values, COLUMN_ID + "=? and " + COLUMN_VIEWERID + "=? ",
						new String[]{item.id, viewerid});
			} else {
				database.replace(TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * True as soon as a row with this id and viewer is found; the ordering clause does not affect
	 * the answer.
	 */
	public synchronized boolean isExists(SQLiteDatabase database, String id, String viewerid) {
		boolean exists = false;
		Cursor c = database.query(TABLE_NAME, null, COLUMN_ID + "=? and " + COLUMN_VIEWERID + "=? ",
				new String[]{id, viewerid}, null, null, COLUMN_UPDATE_TIME
						+ " desc", null);
		while (c.moveToNext()) {
			exists = true;
			break;
		}
		c.close();
		return exists;
	}

	/**
	 * A zero-row query exposes the current column names. ALTER TABLE runs only when viewer_id is
	 * missing, so a table already created with that column does not fail with a duplicate-column
	 * error. The check runs for every version pair.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
		String sql = "alter table " + TABLE_NAME + " add column " + COLUMN_VIEWERID + " Integer default 0";
		Cursor cols = db.rawQuery("select * from " + TABLE_NAME + " limit 0", null);
		boolean hasViewerId = cols.getColumnIndex(COLUMN_VIEWERID) >= 0;
		cols.close();
		if (!hasViewerId)
			db.execSQL(sql);
	}

	/**
	 * Returns the 8 newest submissions stored for this remindid and viewer. publishToken is
	 * restored from the column when the column holds a value.
	 */
	public List<HomeworkMarkingListResult.Submission> read(String emunType, String viewerid) {
		List<HomeworkMarkingListResult.Submission> remindList = new ArrayList<HomeworkMarkingListResult.Submission>();
		SQLiteDatabase database = this.getWritableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + COLUMN_REMIND + "=? and "
				+ COLUMN_VIEWERID + "=? order by " + COLUMN_UPDATE_TIME + " desc" + " limit " + 8
				+ " offset 0";
		// String.valueOf turns a null argument into the text "null" rather than binding NULL, so a
		// null viewer matches no row.
		Cursor c = database.rawQuery(sql, new String[]{String.valueOf(emunType), String.valueOf(viewerid)});

		while (c.moveToNext()) {
			String item = c.getString(c.getColumnIndex(COLUMN_JSON));
			String uid = c.getString(c.getColumnIndex(COLUMN_PUBLISH_TOKEN));
			HomeworkMarkingListResult.Submission remind = GsonUtils.fromJson(item, HomeworkMarkingListResult.Submission.class);
			if (uid != null)
				remind.publishToken = uid;
			remindList.add(remind);
		}

		if (c != null)
			c.close();
		return remindList;
	}
}
