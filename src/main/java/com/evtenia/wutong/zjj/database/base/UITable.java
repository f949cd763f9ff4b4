/*
 * Base for table classes: UIDB calls their create and upgrade hooks, and their queries reach
 * UIDB's single instance through getWritableDatabase.
 */
package com.evtenia.wutong.zjj.database.base;

import android.database.sqlite.SQLiteDatabase;

import com.evtenia.wutong.zjj.database.UIDB;

public abstract class UITable {

    protected SQLiteDatabase getWritableDatabase() {
        return UIDB.getInstance().getWritableDatabase();
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
