/*
 * Opens the app's wutong.db SQLite file through SQLiteOpenHelper and creates its six cache tables
 * the first time the file is made. It also offers generic helpers: running SQL, inserting,
 * updating, deleting, querying into string maps, paging, checking for a table and running a batch
 * in a transaction. Each helper opens a database (the dbFilePath file if set, otherwise the
 * helper's writable database), does one operation and closes it in finally. Most of them swallow
 * exceptions and report failure only through their return value.
 */
package com.evtenia.wutong.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteDao extends SQLiteOpenHelper {
	public static final String DB_NAME = "wutong.db";
	/**
	 * This is the schema version given to the helper. onUpgrade does nothing, so raising it keeps
	 * the existing tables, and a changed onCreate reaches only newly created database files.
	 */
	private static int VERSION_NO = 1;
	/**
	 * Starts as null, so the helpers use getWritableDatabase; a non-null path would make them open
	 * that file directly instead.
	 */
	private String dbFilePath = null;

	public SQLiteDao(Context context) {
		super(context, DB_NAME, null, VERSION_NO);
	}

	/**
	 * Closes the given database and ignores null.
	 */
	public void releaseDatabase(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Runs only when the database file is first created. Column names here must match what the
	 * DAOs use, such as homework_cache's img1 to img3, imgid1 to imgid3 and its text isSchedule
	 * column.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table " + "sessionlist_cache"
				+ "(id integer, owner int, "
				+ "name varchar(50), writername varchar(50), type int, "
				+ "imgsmallurl varchar(255), createtime varchar(50), "
				+ "message varchar(255), msgid int, isread int, userid int"
				+ ")";
		db.execSQL(sql);
		sql = "create table " + "constacts_class_cache"
				+ "(code varchar(20), name varchar(50), id int, userid int"
				+ ")";
		db.execSQL(sql);

		sql = "create table " + "constacts_stu_cache"
				+ "(id int, belong_id int, role char(1), email varchar(50), "
				+ "phone varchar(20), "
				+ "name varchar(20), headsmallurl varchar(255), userid int"
				+ ")";
		db.execSQL(sql);

		sql = "create table "
				+ "chatmessage_cache"
				+ "(belong_id int, writer int, writername varchar(20),"
				+ " headsmallurl varchar(255), "
				+ "type int, message varchar(255), createtime varchar(20), "
				+ "id int, audiourl varchar(255), audiolen varchar(10), "
				+ "imgurl varchar(255), imgsmallurl varchar(255), userid int"
				+ ")";
		db.execSQL(sql);

		sql = "create table "
				+ "classes_cache"
				+ "(id integer, belong_id integer, code varchar(20), "
				+ "name varchar(50), owner_id integer, owner_name varchar(20), "
				+ "owner_signiture varchar(50), owner_headsmallurl "
				+ "varchar(255), owner_phone varchar(20))";
		db.execSQL(sql);

		sql = "create table "
				+ "homework_cache"
				+ "(id integer, belong_id integer, belong_class int, isSchedule "
				+ "varchar(10), schedule varchar(50), updatetime "
				+ "varchar(50), myremark int, accepted int, rejected int,  "
				+ "questionmark int, star int, writer int,  viewed int, "
				+ "sent int, message varchar(1000), imgid1 varchar(10), "
				+ "imgid2 varchar(10), imgid3 varchar(10), img1 varchar(255), "
				+ "img2 varchar(255), img3 varchar(255), audiourl varchar(255), "
				+ "audiolen int, classlist varchar(50), userlist varchar(255))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Runs one statement and returns true if it completed, or false after printing the stack
	 * trace; it behaves the same as execSql.
	 */
	public boolean creasteTable(String sql) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			if (dbFilePath != null) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
			} else {
				db = this.getWritableDatabase();
			}
			db.execSQL(sql);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	public boolean execSql(String sql) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			if (dbFilePath != null) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
			} else {
				db = this.getWritableDatabase();
			}
			db.execSQL(sql);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Returns the new row id from insert, -1 when insert reports a failure, or 0 when an exception
	 * is thrown.
	 */
	public long insertData(String tableName, ContentValues vlues) {
		long result = 0;
		SQLiteDatabase db = null;
		try {
			if (dbFilePath != null) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
			} else {
				db = this.getWritableDatabase();
			}
			result = db.insert(tableName, null, vlues);
		} catch (Exception e) {

		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Returns the number of updated rows. Each ? in userCondition is filled from conditionVlaues
	 * in order. An exception returns 0, which looks the same as no matching rows.
	 */
	public int updateData(String tableName, ContentValues vlues,
			String userCondition, String[] conditionVlaues) {
		int result = 0;
		SQLiteDatabase db = null;
		try {
			if (dbFilePath != null) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
			} else {
				db = this.getWritableDatabase();
			}
			result = db.update(tableName, vlues, userCondition,
					conditionVlaues);
		} catch (Exception e) {

		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Returns the number of deleted rows, or 0 when an exception is thrown; the condition uses the
	 * same ? placeholders as updateData.
	 */
	public int deleteData(String tableName, String userCondition,
			String[] conditionVlaues) {
		int result = 0;
		SQLiteDatabase db = null;
		try {
			if (dbFilePath != null) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
			} else {
				db = this.getWritableDatabase();
			}
			result = db.delete(tableName, userCondition, conditionVlaues);
		} catch (Exception e) {

		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Each row becomes a map from column name to its getString text, so numbers come back as
	 * strings and SQL NULL as null. An exception returns the rows read so far.
	 */
	public List<Map<String, String>> queryData(String tableName,
			String[] queryCol, String userCondition, String[] conditionVlaues,
			String orderByCol) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			if (dbFilePath != null) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
			} else {
				db = this.getWritableDatabase();
			}
			cursor = db.query(tableName, queryCol, userCondition,
					conditionVlaues, null, null, orderByCol);
			String[] cols = cursor.getColumnNames();
			int count = cols.length;
			while (cursor.moveToNext()) {
				String key;
				String value;
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < count; i++) {
					key = cols[i];
					value = cursor.getString(i);
					map.put(key, value);
				}
				list.add(map);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return list;
	}

	/**
	 * Builds the same column-to-text maps from a raw SQL string; the result uses raw Map types.
	 */
	public List<Map> queryData(String exeSql) {
		List<Map> list = new ArrayList<Map>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			if (dbFilePath != null) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
			} else {
				db = this.getWritableDatabase();
			}
			cursor = db.rawQuery(exeSql, null);
			String[] cols = cursor.getColumnNames();
			int count = cols.length;
			while (cursor.moveToNext()) {
				String key;
				String value;
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < count; i++) {
					key = cols[i];
					value = cursor.getString(i);
					map.put(key, value);
				}
				list.add(map);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return list;
	}

	/**
	 * curNum is 1-based: curNum 3 with pageCount 10 gives limit 10 offset 20, which is rows 21 to
	 * 30. The "where 1=1" clause filters nothing.
	 */
	public List queryDataWithPage(String tabName, int curNum, int pageCount) {
		List list = new ArrayList();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			if (dbFilePath != null) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
			} else {
				db = this.getWritableDatabase();
			}
			String exeSql = "select * from " + tabName
					+ " where 1=1 limit " + pageCount + " offset "
					+ (curNum - 1) * pageCount;
			cursor = db.rawQuery(exeSql, null);
			String[] cols = cursor.getColumnNames();
			int count = cols.length;
			while (cursor.moveToNext()) {
				String key;
				String value;
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < count; i++) {
					key = cols[i];
					value = cursor.getString(i);
					map.put(key, value);
				}
				list.add(map);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return list;
	}

	/**
	 * Counts entries of type table in sqlite_master under the trimmed name, so " foo " checks
	 * "foo"; views and indexes do not count. A null name returns false without opening the
	 * database.
	 */
	public boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			if (dbFilePath != null) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
			} else {
				db = this.getWritableDatabase();
			}
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return result;
	}

	/**
	 * Either all statements commit together or none do. If any one throws, endTransaction runs
	 * without setTransactionSuccessful, which rolls back the earlier ones, and the method returns
	 * false.
	 */
	public boolean transaction(String[] sqls) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			if (dbFilePath != null) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
			} else {
				db = this.getWritableDatabase();
			}
			db.beginTransaction();
			for (String s : sqls) {
				db.execSQL(s);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			result = true;
		} catch (Exception e) {
			if (db != null) {
				db.endTransaction();
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Copies the list into an array and delegates, so it has the same all-or-nothing behaviour.
	 */
	public boolean transaction(List<String> sqlList) {
		String[] sqls = new String[sqlList.size()];
		for (int i = 0; i < sqlList.size(); i++) {
			sqls[i] = sqlList.get(i);
		}
		return transaction(sqls);
	}

}
