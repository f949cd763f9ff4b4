/*
 * Caches Remind objects as Gson JSON in one SQLite table. Beside the JSON it keeps columns for id,
 * remind id, update time, a schedule flag and a publish mode, and the publish token is the primary
 * key. Server items are upserted by id in save, while pending local items are written by publish
 * token through saveAsWaitPublishRemind and resetRemindId, and deletes also go by token. The
 * readers rebuild Reminds, Questions or Submissions from the stored JSON and copy the publish
 * token column back onto each result; readQuesion and readSubmission pick fields out of the JSON
 * one by one. Every data method except removeUpload is synchronized on the instance.
 */
package com.evtenia.wutong.zjj.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtenia.wutong.zjj.database.base.UITable;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.entities.results.HomeworkMarkingListResult;
import com.evtenia.wutong.zjj.entities.results.HomeworkMarkingListResult.Submission;
import com.evtenia.wutong.zjj.entities.results.QuestionListResult;
import com.evtenia.wutong.zjj.entities.results.QuestionListResult.Question;
import com.evtenia.wutong.zjj.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkListTable extends UITable {

    @Override
    public void onCreate(SQLiteDatabase db) {
        // publish_token is the only key, so replace() resolves conflicts on it alone and id_ may
        // repeat across rows. SQLite lets a non-integer primary key column hold NULL in several
        // rows, so rows written without a token never collide with each other.
        String sql = "create table " + TABLE_NAME + "(" + COLUMN_ID + " VARCHAR," + COLUMN_REMINDID + " VARCHAR," + COLUMN_UPDATE_TIME + " DATETIME," + IS_SCHEDULE + " INT," + COLUMN_PUBLISH_MODE + " INT," + COLUMN_JSON + " TEXT," + COLUMN_PUBLISH_TOKEN + " VARCHAR," + "PRIMARY KEY(" + COLUMN_PUBLISH_TOKEN + ")" + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

    }

    private static final String COLUMN_ID = "id_";
    private static final String COLUMN_REMINDID = "remindid";
    private static final String COLUMN_UPDATE_TIME = "updatetime";
    private static final String COLUMN_PUBLISH_MODE = "mode";
    private static final String IS_SCHEDULE = "is_schedule";
    private static final String COLUMN_PUBLISH_TOKEN = "publish_token";
    private static final String COLUMN_JSON = "json";
    private static final String TABLE_NAME = "homework_list";

    /**
     * One ContentValues object is reused for every item; all six keys are put on each pass, so no
     * value carries over from the previous Remind. The publish token is never put, and an empty
     * list writes nothing. When any row already has the id, update overwrites every row with that
     * id; otherwise replace inserts a new row.
     */
    public synchronized void save(List<Remind> remindList,int is_schedule) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        for (Remind item : remindList) {
            values.put(COLUMN_ID, item.id);
            // Remind id and mode are forced to 0, and read() selects only rows whose mode is 0.
            values.put(COLUMN_REMINDID, 0);
            values.put(COLUMN_UPDATE_TIME, item.updatetime);
            values.put(COLUMN_PUBLISH_MODE, 0);
            values.put(IS_SCHEDULE, is_schedule);
            values.put(COLUMN_JSON, GsonUtils.toJson(item));
            if (this.isExists(database, item.id)) {
                database.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{item.id});
            } else {
                database.replace(TABLE_NAME, null, values);
            }
        }
    }
    /**
     * Writes the item under its publish token. replace deletes any row with that token and inserts
     * these values, and the update then applies the same values to the rows with that token.
     * Remind id and mode are not put, so the row that replace inserts holds NULL in both.
     */
    public synchronized void resetRemindId(Remind item,int is_schedule) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PUBLISH_TOKEN, item.publishToken);
        values.put(COLUMN_ID, item.id);
        values.put(COLUMN_UPDATE_TIME, item.updatetime);
        values.put(IS_SCHEDULE, is_schedule);
        values.put(COLUMN_JSON, GsonUtils.toJson(item));
        database.replace(TABLE_NAME, null, values);
        database.update(TABLE_NAME, values, COLUMN_PUBLISH_TOKEN + " = ?", new String[]{item.publishToken});
    }

    /**
     * The token is bound as a parameter. A null token binds NULL, and `=` never matches NULL in
     * SQL, so such a call deletes nothing.
     */
    public synchronized void removeRemindId(Remind item) {
        SQLiteDatabase database = getWritableDatabase();
        String sql = "delete from " + TABLE_NAME + " where " + COLUMN_PUBLISH_TOKEN + "=?";
        database.execSQL(sql, new Object[]{item.publishToken});
    }

    /**
     * Stores a pending item under its publish token together with its remind id, schedule flag and
     * mode, and replaces an earlier row with the same token. readWaitPublishRemind picks rows
     * whose id is null, so an item saved here with a null id is one that method can return.
     */
    public synchronized void saveAsWaitPublishRemind(Remind item, int is_schedule,int mode) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PUBLISH_TOKEN, item.publishToken);
        values.put(COLUMN_ID, item.id);
        values.put(COLUMN_REMINDID, item.remind);
        values.put(IS_SCHEDULE, is_schedule);
        values.put(COLUMN_PUBLISH_MODE, mode);
        values.put(COLUMN_UPDATE_TIME, item.updatetime);
        String jsonItem = GsonUtils.toJson(item);
        values.put(COLUMN_JSON, jsonItem);
        database.replace(TABLE_NAME, null, values);
    }


    /**
     * Returns true as soon as the cursor yields one row with this id, so the ordering clause has
     * no effect on the result. The cursor is closed before returning.
     */
    public synchronized boolean isExists(SQLiteDatabase database, String id) {
        boolean exists = false;
        Cursor c = database.query(TABLE_NAME, null, COLUMN_ID + " = ?",
                new String[]{id}, null, null, COLUMN_UPDATE_TIME
                        + " desc", null);
        while (c.moveToNext()) {
            exists = true;
            break;
        }
        c.close();
        return exists;
    }

    /**
     * Returns the first row whose id is NULL, with its token restored, or null when there is no
     * such row or no database. The query sets no ordering, so which row comes first among several
     * is not fixed.
     */
    public synchronized Remind readWaitPublishRemind() {
        Remind remind = null;
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            Cursor c = database.query(TABLE_NAME, null, COLUMN_ID + " is null",
                    null, null, null, null, null);
            while (c.moveToNext()) {
                String uid = c.getString(c.getColumnIndex(COLUMN_PUBLISH_TOKEN));
                String json = c.getString(c.getColumnIndex(COLUMN_JSON));
                remind = GsonUtils.fromJson(json, Remind.class);
                remind.publishToken = uid;
                break;
            }
            c.close();
        }
        return remind;
    }

    /**
     * Builds a list of at most 8 Reminds, scheduled rows first, then unscheduled rows, each newest
     * first. After the scheduled part, a null element is appended as a divider, and it counts
     * toward the size. Example: 3 scheduled rows give size 4 with the null, so the second query
     * uses limit 4. With 8 scheduled rows the size becomes 9 and the second query is skipped. With
     * none there is no null and the limit is 8.
     */
    public synchronized List<Remind> read() {
        List<Remind> remindList = new ArrayList<Remind>();
        SQLiteDatabase database = this.getWritableDatabase();
        String sql = "select * from "+TABLE_NAME+" where "+COLUMN_PUBLISH_MODE+"=0 and "+IS_SCHEDULE+"=1 order by "+COLUMN_UPDATE_TIME+" desc"+" limit "+8+" offset 0";
        Cursor c = database.rawQuery(sql, null);

        while (c.moveToNext()) {
            String item = c.getString(c.getColumnIndex(COLUMN_JSON));
            String uid = c.getString(c.getColumnIndex(COLUMN_PUBLISH_TOKEN));
            Remind remind = new Remind();
            remind = GsonUtils.fromJson(item, Remind.class);
            remind.publishToken = uid;
            remindList.add(remind);
        }
        if(remindList.size()>0){
            Remind remind =null;
            remindList.add(remind);
        }
        if(remindList.size()<8){
            // The first cursor is closed before c is reassigned. The close at the end handles
            // whichever cursor c holds, including the first one when the second query is skipped.
            c.close();
            sql = "select * from "+TABLE_NAME+" where "+COLUMN_PUBLISH_MODE+"=0 and "+IS_SCHEDULE+"=0 order by "+COLUMN_UPDATE_TIME+" desc"+" limit "+(8-remindList.size())+" offset 0";
            c = database.rawQuery(sql, null);

            while (c.moveToNext()) {
                String item = c.getString(c.getColumnIndex(COLUMN_JSON));
                String uid = c.getString(c.getColumnIndex(COLUMN_PUBLISH_TOKEN));
                Remind remind = new Remind();
                remind = GsonUtils.fromJson(item, Remind.class);
                remind.publishToken = uid;
                remindList.add(remind);
            }
        }


        if (c != null)
            c.close();
        return remindList;
    }
    /**
     * Selects up to 8 unscheduled rows with the given mode and remind id, newest first. mode is
     * concatenated into the SQL as an int, while remindid is bound. When the JSON text fails to
     * parse, the blank Question created beforehand is kept and is still added with its token.
     */
    public synchronized List<Question> readQuesion(String remindid, int mode) {
        List<Question> remindList = new ArrayList<Question>();
        SQLiteDatabase database = this.getWritableDatabase();
        String sql = "select * from "+TABLE_NAME+" where "+COLUMN_PUBLISH_MODE+"="+mode+" and "+IS_SCHEDULE+"=0 and "+COLUMN_REMINDID+"=? order by "+COLUMN_UPDATE_TIME+" desc"+" limit "+8+" offset 0";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(remindid)});

        while (c.moveToNext()) {
            String item = c.getString(c.getColumnIndex(COLUMN_JSON));
            String uid = c.getString(c.getColumnIndex(COLUMN_PUBLISH_TOKEN));
            QuestionListResult questionListResult=new QuestionListResult();
            Question remind = questionListResult.new Question();

            try {
                JSONObject json = new JSONObject(item);
                remind =getQuestionObjectFromJson(json);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            remind.publishToken = uid;
            remindList.add(remind);
        }


        if (c != null)
            c.close();
        return remindList;
    }
    /**
     * Each field is read in its own try block, so a missing key leaves that field at its default
     * and the other fields are still read. On Android, getString renders a non-string value such
     * as an array as its JSON text, which Gson then parses into an ArrayList<String>. getInt also
     * accepts numeric strings.
     */
    private Question getQuestionObjectFromJson(JSONObject jsonObject) {
        QuestionListResult questionListResult=new QuestionListResult();
        Question item = questionListResult.new Question();
        try {
            item.message = jsonObject.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            item.updatetime = jsonObject.getString("updatetime");
        } catch (JSONException e) {
            System.out.println("remind转submission出错");
        }
        try {
            item.remind = jsonObject.getString("remind");
        } catch (JSONException e) {
            System.out.println("remind转submission出错");
        }
        try {
            String string=jsonObject.getString("imagePaths");
            Gson gson = new Gson();
           item.imagePaths= gson.fromJson(string, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (JSONException e) {
            System.out.println("remind转submission出错");
        }
        try {
            item.audioPath=  jsonObject.getString("audioPath");
        } catch (JSONException e) {
            System.out.println("remind转submission出错");
        }
        try {
            item.audiolen=  jsonObject.getInt("audiolen");
        } catch (JSONException e) {
            System.out.println("remind转submission出错");
        }
        return item;
    }

    /**
     * Runs the same query as readQuesion, then keeps only the rows whose parsed viewer equals
     * viewid; a null viewer is dropped. The filter runs after the limit of 8, so fewer than 8 may
     * come back even when more matching rows exist further down.
     */
    public synchronized List<Submission> readSubmission(String remindid, int mode,String viewid) {
        List<Submission> remindList = new ArrayList<Submission>();
        SQLiteDatabase database = this.getWritableDatabase();
        String sql = "select * from "+TABLE_NAME+" where "+COLUMN_PUBLISH_MODE+"="+mode+" and "+IS_SCHEDULE+"=0 and "+COLUMN_REMINDID+"=? order by "+COLUMN_UPDATE_TIME+" desc"+" limit "+8+" offset 0";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(remindid)});

        while (c.moveToNext()) {
            String item = c.getString(c.getColumnIndex(COLUMN_JSON));
            String uid = c.getString(c.getColumnIndex(COLUMN_PUBLISH_TOKEN));
            HomeworkMarkingListResult homeworkMarkingListResult=new HomeworkMarkingListResult(null, null);
            Submission remind = homeworkMarkingListResult.new Submission();

            try {
                JSONObject json = new JSONObject(item);
                remind =getObjectFromJson(json);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            remind.publishToken = uid;
            if(remind.viewer!=null) {
                if(remind.viewer.equals(viewid)) {
                    remindList.add(remind);
                }
            }

        }


        if (c != null)
            c.close();
        return remindList;
    }
    /**
     * Mirrors getQuestionObjectFromJson, but also reads viewer and copies updatetime into both
     * createtime and updatetime.
     */
    private Submission getObjectFromJson(JSONObject jsonObject) {
        HomeworkMarkingListResult homeworkMarkingListResult=new HomeworkMarkingListResult(null, null);
        Submission item = homeworkMarkingListResult.new Submission();
        try {
            item.message = jsonObject.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            item.createtime = item.updatetime=jsonObject.getString("updatetime");
        } catch (JSONException e) {
            System.out.println("remind转submission出错");
        }
        try {
            item.remind = jsonObject.getString("remind");
        } catch (JSONException e) {
            System.out.println("remind转submission出错");
        }
        try {
            item.viewer = jsonObject.getString("viewer");
        } catch (JSONException e) {
            System.out.println("remind转submission出错");
        }
        try {
            String string=jsonObject.getString("imagePaths");
            Gson gson = new Gson();
            item.imagePaths= gson.fromJson(string, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (JSONException e) {
            System.out.println("remind转submission出错");
        }
        try {
            item.audioPath=  jsonObject.getString("audioPath");
        } catch (JSONException e) {
            System.out.println("remind转submission出错");
        }
        try {
            item.audiolen=  jsonObject.getInt("audiolen");
        } catch (JSONException e) {
            System.out.println("remind转submission出错");
        }
        return item;
    }

    /**
     * 读取早于指定时间的记录，最多8条
     */
    public synchronized List<Remind> readMore(String updatetime) {
        List<Remind> remindList = new ArrayList<Remind>();
        SQLiteDatabase database = this.getWritableDatabase();
        // Applies no mode or schedule filter, unlike read(), and does not restore publishToken
        // from its column. The limit is passed as the string "8".
        Cursor c = database.query(TABLE_NAME, null, COLUMN_UPDATE_TIME + "< ?", new String[]{updatetime}, null, null, COLUMN_UPDATE_TIME + " desc", "8");
        while (c.moveToNext()) {
            String item = c.getString(c.getColumnIndex(COLUMN_JSON));
            Remind remind = new Remind();
            remind = GsonUtils.fromJson(item, Remind.class);
            remindList.add(remind);
        }
        if (c != null) {
            c.close();
        }
        return remindList;
    }

    /**
     * Issues the same delete as removeRemindId, taking the raw token instead of a Remind. It is
     * not synchronized.
     */
    public void removeUpload(String publishToken) {
        SQLiteDatabase database = getWritableDatabase();
        String sql = "delete from " + TABLE_NAME + " where " + COLUMN_PUBLISH_TOKEN + "=?";
        database.execSQL(sql, new Object[]{publishToken});
    }
}
