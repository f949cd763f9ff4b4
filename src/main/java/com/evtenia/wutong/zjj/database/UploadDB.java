/*
 * Opens a per-user SQLite database, named from Constant.getUsername(), that holds only the upload
 * table; creation and upgrades are delegated to that table. Unlike UIDB, getInstance creates
 * nothing, so it returns null until init has been called.
 */
package com.evtenia.wutong.zjj.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.zjj.database.tables.UploadTable;

/**
 * 上传文件记录表
 */
public class UploadDB extends SQLiteOpenHelper{

    private final static int DBVersion = 1;

    private static UploadDB instance;


    public static final UploadTable uploadTable = new UploadTable();


    private UploadDB(Context context) {
        super(context, "WUTONG_UPLOAD_"+Constant.getUsername()+".db", null, DBVersion);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        uploadTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        uploadTable.onUpgrade(db, oldVersion, newVersion);
    }

    public static void init(Context context) {
        instance = new UploadDB(context);
    }

    public static UploadDB getInstance() {
        return instance;
    }
}
