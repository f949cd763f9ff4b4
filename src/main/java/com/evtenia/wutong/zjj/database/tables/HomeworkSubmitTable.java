/*
 * Caches each marking list per remind and viewer. Every submission is stored as its own JSON row,
 * with the list's score serialized again into each row. read gathers those rows back into a
 * HomeworkMarkingListResult. Both methods close the database when they finish.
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

public class HomeworkSubmitTable extends UITable {

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only id_ is the key, so the same submission id saved under another remind or viewer
        // overwrites the earlier row.
        String sql = "create table " + TABLE_NAME + "(" + COLUMN_ID
                + " VARCHAR PRIMARY KEY," + COLUMN_REMIND
                + " VARCHAR," + COLUMN_VIEWER + " VARCHAR,"
                + COLUMN_SCORE + " TEXT," + COLUMN_JSON
                + " TEXT," + COLUMN_UPDATE_TIME+ " DATETIME"+ ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

    }

    private static final String COLUMN_ID = "id_";
    private static final String COLUMN_REMIND = "remind";
    private static final String COLUMN_VIEWER = "viewer";
    private static final String COLUMN_SCORE = "score";
    private static final String COLUMN_JSON = "json";
    private static final String COLUMN_UPDATE_TIME = "updatetime";
    private static final String TABLE_NAME = "homework_submit";

    /**
     * Returns without touching the database when the result, its submission list, or that list is
     * null or empty. Each row gets the same score JSON, taken from the result being saved.
     */
    public void save(String remind, String auth, HomeworkMarkingListResult homeworkMarkingListResult) {
        if(homeworkMarkingListResult==null || homeworkMarkingListResult.submission==null ||homeworkMarkingListResult.submission.isEmpty()){
            return;
        }
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (HomeworkMarkingListResult.Submission item : homeworkMarkingListResult.submission) {
            values.put(COLUMN_REMIND, remind);
            values.put(COLUMN_VIEWER, auth);
            values.put(COLUMN_ID, item.id);
            values.put(COLUMN_JSON, GsonUtils.toJson(item));
            values.put(COLUMN_UPDATE_TIME, item.createtime);
            values.put(COLUMN_SCORE, GsonUtils.toJson(homeworkMarkingListResult.score));
            database.replace(TABLE_NAME, null, values);
        }
        database.close();
    }

    /**
     * score is reassigned on every row, so the one returned comes from the last row visited, which
     * is the oldest under descending update time. With no rows, the result has an empty list and a
     * null score.
     */
    public HomeworkMarkingListResult read(String remind, String viewer) {
        List<HomeworkMarkingListResult.Submission> submissionList = new ArrayList<HomeworkMarkingListResult.Submission>();
        HomeworkMarkingListResult.Score score = null;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor c = database.query(TABLE_NAME, null, COLUMN_REMIND + "= ? and " + COLUMN_VIEWER + "= ?",
                new String[]{remind, viewer}, null, null, COLUMN_UPDATE_TIME + " desc");
        while (c.moveToNext()) {
            String item = c.getString(c.getColumnIndex(COLUMN_JSON));
            String score_json = c.getString(c.getColumnIndex(COLUMN_SCORE));
            HomeworkMarkingListResult.Submission quest = GsonUtils.fromJson(item, HomeworkMarkingListResult.Submission.class);
            submissionList.add(quest);
            score = GsonUtils.fromJson(score_json, HomeworkMarkingListResult.Score.class);
        }
        c.close();
        database.close();
        return new HomeworkMarkingListResult(submissionList, score);
    }

}
