/*
 * Caches reminds per class, one row per remind and class id, with the whole Remind kept as JSON
 * and publish_token as the primary key. save stores listed reminds, while saveAsWaitPublishRemind
 * and resetRemindId write token-keyed rows. Rows still lacking an id_ are fetched by
 * readWaitPublishRemind and cleared by removeWaitingHomework. read and readMore page through a
 * class's rows newest first, eight at a time.
 */
package com.evtenia.wutong.zjj.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evtenia.wutong.zjj.database.base.UITable;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeworkListOfClass extends UITable{

	private static final String TABLE_NAME="homework_list_class";
	
	private static final String COLUMN_REMINDID="remindid";
	private static final String COLUMN_ID="id_";
	private static final String IS_SCHEDULE="is_schedule";
	private static final String COLUMN_UPDATE_TIME="updatetime";
	private static final String CLASS_ID="classid";
	private static final String COLUMN_JSON = "json";
	private static final String COLUMN_PUBLISH_TOKEN= "publish_token";
	private static final String COLUMN_PUBLISH_MODE= "mode";
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("DEBUG","HomeworkListOfClass.onCreate");
		// Rows are keyed on publish_token alone, so a second write with the same token replaces
		// the row. Rows written by save carry no token.
		String sql = "create table "+TABLE_NAME+"(" +
				COLUMN_ID+" VARCHAR," +
				COLUMN_REMINDID+" VARCHAR," +
				CLASS_ID+" VARCHAR,"+
				COLUMN_UPDATE_TIME+" DATETIME,"+
				IS_SCHEDULE+" INT,"+
				COLUMN_PUBLISH_MODE+" INT,"+
				COLUMN_JSON+" TEXT,"+
				COLUMN_PUBLISH_TOKEN+" VARCHAR,"+
				"PRIMARY KEY(" +
				COLUMN_PUBLISH_TOKEN+	")"+
				")";
		db.execSQL(sql);
	}

	/**
	 * For each remind and each of its class ids, updates the row matching id_ and classid if one
	 * exists, or else inserts a new one.
	 */
	public synchronized void save(List<Remind> reminds,int isSchedule){
           SQLiteDatabase db = getWritableDatabase();
           // One ContentValues is reused across rows. Every key is put again on each pass, so
           // earlier rows leave nothing behind.
           ContentValues values = new ContentValues();
           for(Remind remind:reminds){
           for(int i= 0;i<remind.classids.size();i++){
           		values.put(COLUMN_ID,remind.id);
           		// Rows from this path get remindid 0 and mode 0; mode 0 is what read() selects.
           		values.put(COLUMN_REMINDID, 0);
           		values.put(CLASS_ID,remind.classids.get(i));
	       		values.put(COLUMN_UPDATE_TIME, remind.updatetime);
	       		values.put(COLUMN_PUBLISH_MODE, 0);
	       		values.put(IS_SCHEDULE, isSchedule);
	       		String json = GsonUtils.toJson(remind);
	       		values.put(COLUMN_JSON,json);

	       		if(isExists(db, remind.id, remind.classids.get(i)+"")){
	       		    db.update(TABLE_NAME, values, COLUMN_ID +" = ? and "+CLASS_ID+"= "+String.valueOf(remind.classids.get(i)), new String[]{remind.id});
	       		}else{
	       		    db.replace(TABLE_NAME, null, values);
	       		}
	           }
            }
	}
	
	/**
	 * For each class id, writes the remind's token, id, class, time and JSON. It does this first
	 * by a replace keyed on the token, then by an update of the row with that token.
	 */
	public synchronized void resetRemindId(Remind remind,int isSchedule){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        for(int i= 0;i<remind.classids.size();i++) {
       		values.put(COLUMN_PUBLISH_TOKEN, remind.publishToken);
       		values.put(COLUMN_ID, remind.id);
	        values.put(CLASS_ID, remind.classids.get(i));
	        values.put(COLUMN_UPDATE_TIME, remind.updatetime);
	        values.put(IS_SCHEDULE, isSchedule);
	        String json = GsonUtils.toJson(remind);
	        values.put(COLUMN_JSON, json);

	        db.replace(TABLE_NAME, null, values);
	        db.update(TABLE_NAME, values, COLUMN_PUBLISH_TOKEN + " = ?", new String[]{remind.publishToken});
        }
	}
	
	
	/**
	 * Stores one row for a single class, keyed by publishToken, with the caller's mode. The
	 * replace overwrites any earlier row that has the same token.
	 */
	public synchronized void saveAsWaitPublishRemind(Remind remind,int isSchedule,int mode,int classId){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PUBLISH_TOKEN, remind.publishToken);
        values.put(COLUMN_ID, remind.id);
        values.put(COLUMN_REMINDID, remind.remind);
        values.put(CLASS_ID, classId);
        values.put(IS_SCHEDULE, isSchedule);
        values.put(COLUMN_PUBLISH_MODE, mode);
        values.put(COLUMN_UPDATE_TIME, remind.updatetime);
        String json = GsonUtils.toJson(remind);
        values.put(COLUMN_JSON,json);
        db.replace(TABLE_NAME, null, values);
	}
	
	public synchronized boolean isExists(SQLiteDatabase db,String id,String classids) {
		boolean isExists = false;
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_ID+" = ? and "+CLASS_ID+" = ? ", new String[]{id,classids}, null, null, "updatetime desc", null);
	    if(cursor.moveToNext()){
	    	isExists = true;
	    }
	    cursor.close();
	    return isExists;
	}
	
	public synchronized Remind readWaitPublishRemind() {
        SQLiteDatabase db = getWritableDatabase();
        Remind remind = null;
        if (db != null) {
            // Rows with a NULL id_ were written while the remind had no id. Only the first such
            // row is returned, or null when there is none.
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_ID+" is null", null, null, null, null, null);
            if (cursor.moveToNext()) {
                String publishToken = cursor.getString(cursor.getColumnIndex(COLUMN_PUBLISH_TOKEN));
                String json = cursor.getString(cursor.getColumnIndex(COLUMN_JSON));
                remind = GsonUtils.fromJson(json, Remind.class);
                remind.publishToken = publishToken;
            }
            cursor.close();
        }
        return remind;
    }
	
	 public synchronized List<Remind> read(int classId){
	    	List<Remind> reminds = new ArrayList<Remind>();
	        SQLiteDatabase db = getWritableDatabase();
	        
	        // First page: up to 8 scheduled rows (is_schedule 1, mode 0) for the class, newest
	        // first.
	        String sql = "select * from "+TABLE_NAME+" where mode=0 and is_schedule=1 and classid="+classId+" order by updatetime desc limit 8 offset 0";
	        Cursor cursor = db.rawQuery(sql,null);
	        while (cursor.moveToNext()) {
		        String json = cursor.getString(cursor.getColumnIndex(COLUMN_JSON));
		        String token = cursor.getString(cursor.getColumnIndex(COLUMN_PUBLISH_TOKEN));
		        Remind r = new Remind();
		        r = GsonUtils.fromJson(json, Remind.class);
	            r.publishToken = token;
		        reminds.add(r);
	        }
	        
	        // null separates scheduled reminds from the others
	        if(reminds.size()>0) reminds.add(null);
	        
	        // Fills the rest of the eight slots with unscheduled rows. Example: 3 scheduled rows
	        // plus the null marker make 4, so the second query asks for 4 more. With 0 scheduled
	        // rows there is no marker and the limit is 8. With 7 or 8 scheduled rows the list
	        // already holds 8 or 9 entries, so this step is skipped.
	        if(reminds.size()<8){
	        	// Closed here because the variable is reassigned; the final close then handles
	        	// whichever cursor is current.
	        	cursor.close();
	        	sql = "select * from "+TABLE_NAME+" where mode=0 and is_schedule=0 and classid= "+classId+" order by updatetime desc limit "+(8-reminds.size())+" offset 0";
	            cursor = db.rawQuery(sql,null);
		        while (cursor.moveToNext()) {
			        String json = cursor.getString(cursor.getColumnIndex(COLUMN_JSON));
			        String token = cursor.getString(cursor.getColumnIndex(COLUMN_PUBLISH_TOKEN));
			        Remind r = new Remind();
			        r = GsonUtils.fromJson(json, Remind.class);
		            r.publishToken = token;
			        reminds.add(r);
		        }
	        }
	        if(cursor!=null)cursor.close();
	        return reminds;
	 }
	 
	 
	 
	 
	 /**
	  * Next page: up to 8 rows of the class older than updatetime, newest first, with no mode or
	  * schedule filter. Unlike read, publishToken is not restored from its column.
	  */
	 public synchronized List<Remind> readMore(String updatetime,int classId){
	       List<Remind> reminds = new ArrayList<Remind>();
	       SQLiteDatabase db = getWritableDatabase();
	       Cursor cursor = db.query(TABLE_NAME, null, COLUMN_UPDATE_TIME+"< ? and "+CLASS_ID+"="+classId, new String[]{updatetime}, null, null, "updatetime desc", "8");
	       while(cursor.moveToNext()){
	           String json = cursor.getString(cursor.getColumnIndex(COLUMN_JSON));
		       Remind r = new Remind();
		       r = GsonUtils.fromJson(json, Remind.class);
	           reminds.add(r);
	       }
	       cursor.close();
	       return reminds;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("DEBUG","HomeworkListOfClass.onUpgrade");
		// Databases below version 2 lack this table, so it is created here with the same statement
		// as onCreate; keep the two in step.
		if (oldVersion < 2) {
			String sql = "create table "+TABLE_NAME+"(" +
					COLUMN_ID+" VARCHAR," +
					COLUMN_REMINDID+" VARCHAR," +
					CLASS_ID+" VARCHAR,"+
					COLUMN_UPDATE_TIME+" DATETIME,"+
					IS_SCHEDULE+" INT,"+
					COLUMN_PUBLISH_MODE+" INT,"+
					COLUMN_JSON+" TEXT,"+
					COLUMN_PUBLISH_TOKEN+" VARCHAR,"+
					"PRIMARY KEY(" +
					COLUMN_PUBLISH_TOKEN+	")"+
					")";
			db.execSQL(sql);
		}
	}
	
	/**
	 * Deletes the row whose publish_token equals the argument.
	 */
	public void removeUpload(String updatetime){
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from "+TABLE_NAME+" where publish_token=?";
		db.execSQL(sql, new Object[]{updatetime});
	}
	public void removeWaitingHomework() {
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row that still lacks an id_, which are the same rows readWaitPublishRemind
		// picks from.
		String sql = "delete from "+TABLE_NAME+" where id_ is null";
		db.execSQL(sql);
	}
}
