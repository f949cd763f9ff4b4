/*
 * Opens one SQLite database per user, named from Constant.getUsername(), and hands creation and
 * upgrades to six static table objects in a fixed order. The single instance is built by init, or
 * lazily by getInstance, which falls back to the application context when init never ran. Table
 * classes reach the database through UITable.getWritableDatabase, which calls getInstance.
 */
package com.evtenia.wutong.zjj.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.base.GlobalApplication;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.zjj.database.tables.HomeworkListOfClass;
import com.evtenia.wutong.zjj.database.tables.HomeworkListTable;
import com.evtenia.wutong.zjj.database.tables.HomeworkMarkingTable;
import com.evtenia.wutong.zjj.database.tables.HomeworkQuestionTable;
import com.evtenia.wutong.zjj.database.tables.HomeworkSubmissionTable;
import com.evtenia.wutong.zjj.database.tables.HomeworkSubmitTable;

/**
 * app前台界面数据存放的表
 * 比如作业列表等
 */
public class UIDB extends SQLiteOpenHelper{

    /**
     * Raising this makes existing databases run onUpgrade on every table, passing the old and new
     * versions.
     */
    private final static int DBVersion = 3;

    private static UIDB instance;

    public static final HomeworkListTable homeworklistTable = new HomeworkListTable();
    public static final HomeworkMarkingTable homeworkMarkingTable = new HomeworkMarkingTable();
    public static final HomeworkSubmissionTable homeworkSubmissionTable =
            new HomeworkSubmissionTable();
    public static final HomeworkQuestionTable homeworkQuestionTable = new HomeworkQuestionTable();
    public static final HomeworkSubmitTable homeworkSubmitTable = new HomeworkSubmitTable();
    public static final HomeworkListOfClass homeworklistOfclass = new HomeworkListOfClass();

    private static Context context;

    private UIDB(Context context) {
        // The username is read only here, so a different user gets a different file only after
        // init builds a new instance.
        super(context, "WUTONG_UI_"+Constant.getUsername()+".db", null, DBVersion);
        UIDB.context = context;
        UIDB.instance = this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        homeworklistTable.onCreate(db);
        homeworkSubmissionTable.onCreate(db);
        homeworkQuestionTable.onCreate(db);
        homeworkSubmitTable.onCreate(db);
        homeworkMarkingTable.onCreate(db);
        homeworklistOfclass.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        homeworklistTable.onUpgrade(db, oldVersion, newVersion);
        homeworkSubmissionTable.onUpgrade(db, oldVersion, newVersion);
        homeworkQuestionTable.onUpgrade(db, oldVersion, newVersion);
        homeworkSubmitTable.onUpgrade(db, oldVersion, newVersion);
        homeworkMarkingTable.onUpgrade(db, oldVersion, newVersion);
        homeworklistOfclass.onUpgrade(db, oldVersion, newVersion);
    }

    public static void init(Context context) {
        instance = new UIDB(context);
    }

    public static UIDB getInstance() {
        // Lazy path: reuses the context saved by an earlier constructor call, or else the
        // application context, then builds the instance through init.
        if (instance == null) {
            if (context == null) {
                context = GlobalApplication.getInstance().getApplicationContext();
            }

            init(context);
        }

        return instance;
    }
}
