/*
 * Stores upload progress in one SQLite table keyed by file path, using the database helper
 * returned by UploadDB.getInstance(). The data methods are synchronized on the table object, and
 * each opens a database handle of its own for a single query or write. insert checks for an
 * existing row and only then hands the entity to update, whose replace overwrites any row with the
 * same path. read picks an unfinished row (flag 0), and queryAll maps each finished row's path to
 * its id. If opening the database throws, both helpers stop the UploadManager and PublishManager
 * services and return null.
 */
package com.evtenia.wutong.zjj.database.tables;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.base.GlobalApplication;
import com.evtenia.wutong.zjj.database.UploadDB;
import com.evtenia.wutong.zjj.homework.publish.upload.entities.UploadInfo;
import com.evtenia.wutong.zjj.homework.services.PublishManager;
import com.evtenia.wutong.zjj.homework.services.UploadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传表
 */
public class UploadTable {

    private final static String TABLE_NAME = "file_upload";

    private final static String COLUMN_ID = "id_";
    private final static String COLUMN_FILE_PATH = "file";
    private final static String COLUMN_USAGE = "usage";
    private final static String COLUMN_BYTE_COUNT = "byte_count";
    private final static String COLUMN_TOTAL_SIZE = "total_size";
    private final static String COLUMN_IS_COMPLETED = "is_complete";

    public void onCreate(SQLiteDatabase db) {
        // The file path column is the primary key, so there is at most one row per path; replace
        // and delete both match rows on it, and the integer completion flag is what read and
        // queryAll filter on.
        String sql = "create table " + TABLE_NAME + "("
                + COLUMN_ID + " VARCHAR,"
                + COLUMN_FILE_PATH + " VARCHAR PRIMARY KEY UNIQUE,"
                + COLUMN_USAGE + " VARCHAR,"
                + COLUMN_BYTE_COUNT + " LONG,"
                + COLUMN_TOTAL_SIZE + " LONG,"
                + COLUMN_IS_COMPLETED + " INTEGER)";
        db.execSQL(sql);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Writes every field of the entity as one row. Because SQLite's replace removes the row with a
     * conflicting file path before inserting, a second call for the same path overwrites that
     * path's progress instead of adding a row.
     */
    public synchronized void update(UploadInfo fileEntity) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, fileEntity.id);
        values.put(COLUMN_FILE_PATH, fileEntity.filePath);
        values.put(COLUMN_USAGE, fileEntity.usage);
        values.put(COLUMN_BYTE_COUNT, fileEntity.byteCount);
        values.put(COLUMN_TOTAL_SIZE, fileEntity.totalSize);
        values.put(COLUMN_IS_COMPLETED, fileEntity.isCompleted);
        db.replace(TABLE_NAME, null, values);
        db.close();
    }

    public synchronized void remove(UploadInfo fileEntity) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on the file path alone, so the entity's other fields play no part in the delete.
        db.delete(TABLE_NAME, COLUMN_FILE_PATH + " = ?", new String[]{fileEntity.filePath});
        db.close();
    }

    /**
     * Adds the entity only when no row has its file path, so an existing record keeps its stored
     * progress. A null path is looked up as the empty string.
     */
    public synchronized void insert(UploadInfo fileInfo) {
        boolean isExisted = false;
        SQLiteDatabase db = getReadableDatabase();
        String filePath = fileInfo.filePath == null ? "" : fileInfo.filePath;
        Cursor cur = db.query(TABLE_NAME, null, COLUMN_FILE_PATH + " = ?", new String[]{filePath}, null, null, null);
        // Any returned row marks the path as present; the loop only drains the cursor.
        while (cur.moveToNext()) {
            isExisted = true;
        }
        cur.close();
        // The read handle is closed before update opens a writable one.
        db.close();
        if (!isExisted) {
            update(fileInfo);
        }
    }

    /**
     * Returns one row whose completion flag is 0, or null when there is none; no ordering is
     * requested. If the database could not be opened, it returns a placeholder with id "-1"
     * instead of null.
     */
    public synchronized UploadInfo read() {
        UploadInfo info = null;
        SQLiteDatabase db = getReadableDatabase();
        if (null == db) {
            info = new UploadInfo();
            info.id = "-1";
        } else {
            Cursor cur = db.query(TABLE_NAME, null, COLUMN_IS_COMPLETED + "= 0", null, null, null, null);

            if (cur.moveToNext()) {
                info = new UploadInfo();
                info.id = cur.getString(cur.getColumnIndex(COLUMN_ID));
                info.filePath = cur.getString(cur.getColumnIndex(COLUMN_FILE_PATH));
                info.usage = cur.getString(cur.getColumnIndex(COLUMN_USAGE));
                info.byteCount = cur.getLong(cur.getColumnIndex(COLUMN_BYTE_COUNT));
                info.totalSize = cur.getLong(cur.getColumnIndex(COLUMN_TOTAL_SIZE));
                info.isCompleted = cur.getInt(cur.getColumnIndex(COLUMN_IS_COMPLETED));
            }
            cur.close();
            db.close();
        }
        return info;
    }

    /**
     * Maps the file path of each completed row to its stored id. It returns an empty map when no
     * row is complete and null only when the database could not be opened. Paths are unique, so no
     * entry is overwritten.
     */
    public synchronized Map<String, String> queryAll() {
        Map<String, String> all = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        if (null != db) {
            Cursor cur = db.query(TABLE_NAME, null, COLUMN_IS_COMPLETED + "= 1", null, null, null, null);
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(COLUMN_ID));
                String name = cur.getString(cur.getColumnIndex(COLUMN_FILE_PATH));
                all.put(name, id);
                db.close();
            }
            cur.close();
        } else {
            return null;
        }
        return all;
    }

    /* -------------------------- protected API -------------------------- */
    protected SQLiteDatabase getWritableDatabase() {
        // Returns the helper's writable database, or null if opening it throws. In that case the
        // upload and publish services are stopped through the application context before the null
        // is returned.
        SQLiteDatabase db = null;
        try {
            db = UploadDB.getInstance().getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            Intent tempIntent = new Intent();
            tempIntent.setClass(GlobalApplication.getInstance(), UploadManager.class);
            GlobalApplication.getInstance().stopService(tempIntent);
            Intent temp2Intent = new Intent();
            temp2Intent.setClass(GlobalApplication.getInstance(), PublishManager.class);
            GlobalApplication.getInstance().stopService(temp2Intent);
        }
        return db;
    }

    protected SQLiteDatabase getReadableDatabase() {
        // Same fallback as the writable variant, for a readable handle; read and queryAll test for
        // the null it can return.
        SQLiteDatabase db = null;
        try {
            db = UploadDB.getInstance().getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            Intent tempIntent = new Intent();
            tempIntent.setClass(GlobalApplication.getInstance(), UploadManager.class);
            GlobalApplication.getInstance().stopService(tempIntent);
            Intent temp2Intent = new Intent();
            temp2Intent.setClass(GlobalApplication.getInstance(), PublishManager.class);
            GlobalApplication.getInstance().stopService(temp2Intent);
        }

        return db;
    }

}
