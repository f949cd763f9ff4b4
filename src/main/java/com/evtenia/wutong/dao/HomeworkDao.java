/*
 * Caches homework and schedule reminders in the homework_cache table of the SQLiteDao database,
 * and rebuilds them as Remind objects. insertHomework flattens one Remind into a row keyed by
 * belong_id, belong_class and a text isSchedule flag. The two read methods select rows on those
 * same keys and reverse the flattening. The deleteAllHomework overloads clear rows by the same
 * keys. Images are stored in numbered columns and class and user ids as comma-joined text, so
 * readers must parse them back in exactly that form.
 */
package com.evtenia.wutong.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtenia.wutong.model.remind.Remind;

import java.util.ArrayList;
import java.util.List;

public class HomeworkDao {
	private SQLiteDao dao;
	/**
	 * Holds a table name, not a database name; it must match the homework_cache table created in
	 * SQLiteDao.onCreate.
	 */
	private String DB_NAME;

	/**
	 * Each instance builds its own SQLiteDao helper, and every one of them opens the same
	 * wutong.db file.
	 */
	public HomeworkDao(Context context) {
		dao = new SQLiteDao(context);
		DB_NAME = "homework_cache";
	}

	/**
	 * Adds a new row on every call. homework_cache has no key, so storing the same remind twice
	 * gives two rows; a refresh needs the matching deleteAllHomework first to avoid duplicates.
	 */
	public void insertHomework(Remind remind, int belong_id,
			boolean isSchedule, int classId) {
		SQLiteDatabase db = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", remind.getId());
		values.put("belong_id", belong_id);
		values.put("updatetime", remind.getUpdatetime());
		values.put("myremark", remind.getMyremark());
		values.put("accepted", remind.getAccepted());
		values.put("rejected", remind.getRejected());
		values.put("questionmark", remind.getQuestionmark());

		values.put("star", remind.getStar());
		values.put("writer", remind.getWriter());
		values.put("viewed", remind.getViewed());
		values.put("sent", remind.getSent());
		values.put("message", remind.getMessage());
		// Image URLs go into img1, img2 and so on by list position, so the first URL lands in
		// img1; the readers look only at img1 to img3.
		List<String> imgs = remind.getImgsmallurl();
		if (imgs != null && imgs.size() > 0) {
			for (int i = 0; i < imgs.size(); i++) {
				values.put("img" + (i + 1), imgs.get(i));
			}
		}
		// Image ids follow the same numbering as the URLs, so imgidN pairs with imgN.
		List<String> imgids = remind.getImgid();
		if (imgids != null && imgids.size() > 0) {
			for (int i = 0; i < imgids.size(); i++) {
				values.put("imgid" + (i + 1), imgids.get(i));
			}
		}
		values.put("audiourl", remind.getAudiourl());
		values.put("audiolen", remind.getAudiolen());
		// Each class id is followed by a comma, so [3, 7] is stored as "3,7,". The readers'
		// split(",") drops the trailing empty piece and gets back [3, 7]. A null or empty list
		// leaves the column NULL.
		List<Integer> classlist = remind.getClasslist();
		if (classlist != null && classlist.size() > 0) {
			String classes = "";
			for (int i = 0; i < classlist.size(); i++)
				classes += classlist.get(i) + ",";
			classes.substring(0, classes.length() - 1);
			values.put("classlist", classes);
		}
		// belong_class comes from the classId argument, not from the remind. getAllCacheHomework
		// returns only rows stored with classId 0.
		values.put("belong_class", classId);
		List<Integer> userlist = remind.getUserlist();
		if (userlist != null && userlist.size() > 0) {
			String useres = "";
			for (int i = 0; i < userlist.size(); i++)
				useres += userlist.get(i) + ",";
			useres.substring(0, useres.length() - 1);
			values.put("userlist", useres);
		}
		// The schedule text is written only for schedule rows; for the others the column stays
		// NULL.
		if (isSchedule)
			values.put("schedule", remind.getSchedule());
		// The boolean is stored as the text "true" or "false". Every query and delete compares
		// isSchedule against the same text, so rows written any other way would never match.
		values.put("isSchedule", isSchedule + "");
		db.insert(DB_NAME, null, values);

	}

	/**
	 * Returns the cached reminders for belong_id with belong_class 0 and the given flag, one
	 * Remind per row. It returns an empty list when nothing matches. Only int and boolean values
	 * are concatenated into the SQL.
	 */
	public List<Remind> getAllCacheHomework(int belong_id, boolean isSchedule) {
		List<Remind> list = new ArrayList<Remind>();
		SQLiteDatabase db = dao.getWritableDatabase();
		String sql = "select * from " + DB_NAME + " where belong_id="
				+ belong_id + " and belong_class=0 and isSchedule='"
				+ isSchedule + "'";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Remind remind = new Remind();
				remind.setId(cursor.getInt(cursor.getColumnIndex("id")));
				remind.setUpdatetime(cursor.getString(cursor
						.getColumnIndex("updatetime")));
				// The schedule column is read back only when asking for schedule rows, mirroring
				// how insertHomework writes it.
				if (isSchedule)
					remind.setSchedule(cursor.getString(cursor
							.getColumnIndex("schedule")));
				remind.setMyremark(cursor.getInt(cursor
						.getColumnIndex("myremark")));
				remind.setAccepted(cursor.getInt(cursor
						.getColumnIndex("accepted")));
				remind.setRejected(cursor.getInt(cursor
						.getColumnIndex("rejected")));
				remind.setQuestionmark(cursor.getInt(cursor
						.getColumnIndex("questionmark")));
				remind.setStar(cursor.getInt(cursor.getColumnIndex("star")));
				remind.setWriter(cursor.getInt(cursor.getColumnIndex("writer")));
				remind.setSent(cursor.getInt(cursor.getColumnIndex("sent")));
				remind.setViewed(cursor.getInt(cursor.getColumnIndex("viewed")));
				remind.setMessage(cursor.getString(cursor
						.getColumnIndex("message")));
				// Reads the three image slots and skips NULL or empty ones, so a row with only
				// img1 and img3 filled yields a two-element list.
				List<String> imgs = new ArrayList<String>();
				String img1 = cursor.getString(cursor.getColumnIndex("img1"));
				if (img1 != null && !img1.equals(""))
					imgs.add(img1);
				String img2 = cursor.getString(cursor.getColumnIndex("img2"));
				if (img2 != null && !img2.equals(""))
					imgs.add(img2);
				String img3 = cursor.getString(cursor.getColumnIndex("img3"));
				if (img3 != null && !img3.equals(""))
					imgs.add(img3);

				List<String> imgids = new ArrayList<String>();
				String imgid1 = cursor.getString(cursor
						.getColumnIndex("imgid1"));
				if (imgid1 != null && !imgid1.equals(""))
					imgids.add(imgid1);
				String imgid2 = cursor.getString(cursor
						.getColumnIndex("imgid2"));
				if (imgid2 != null && !imgid2.equals(""))
					imgids.add(imgid2);
				String imgid3 = cursor.getString(cursor
						.getColumnIndex("imgid3"));
				if (imgid3 != null && !imgid3.equals(""))
					imgids.add(imgid3);

				remind.setImgsmallurl(imgs);
				remind.setImgid(imgids);

				remind.setAudiourl(cursor.getString(cursor
						.getColumnIndex("audiourl")));
				remind.setAudiolen(cursor.getInt(cursor
						.getColumnIndex("audiolen")));

				// Parses the comma-joined ids back into integers. A piece that is not a number
				// makes Integer.valueOf throw, which ends the whole read.
				String classes = cursor.getString(cursor
						.getColumnIndex("classlist"));
				List<Integer> classlist = new ArrayList<Integer>();
				if (classes != null && !classes.equals("")) {
					String[] s = classes.split(",");
					if (s.length > 0) {
						for (int i = 0; i < s.length; i++)
							classlist.add(Integer.valueOf(s[i]));
					}
				}
				remind.setClasslist(classlist);

				// User ids are parsed the same way as class ids; a NULL or empty column gives an
				// empty list, never null.
				String users = cursor.getString(cursor
						.getColumnIndex("userlist"));
				List<Integer> userlist = new ArrayList<Integer>();
				if (users != null && !users.equals("")) {
					String[] u = users.split(",");
					if (u != null && u.length > 0) {
						for (int i = 0; i < u.length; i++)
							userlist.add(Integer.valueOf(u[i]));
					}
				}
				remind.setUserlist(userlist);
				list.add(remind);
			}
		}
		// Only the cursor is closed here; the database obtained from the helper is left open.
		if (cursor != null)
			cursor.close();
		return list;
	}

	/**
	 * Same row mapping as getAllCacheHomework, but filtered by the given classid instead of the
	 * fixed 0. Passing classid 0 therefore returns the same rows.
	 */
	public List<Remind> getAllCacheHomeworkByClassid(int belong_id,
			boolean isSchedule, int classid) {
		List<Remind> list = new ArrayList<Remind>();
		SQLiteDatabase db = dao.getWritableDatabase();
		String sql = "select * from " + DB_NAME + " where belong_id="
				+ belong_id + " and isSchedule='" + isSchedule
				+ "' and belong_class=" + classid;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Remind remind = new Remind();
				remind.setId(cursor.getInt(cursor.getColumnIndex("id")));
				remind.setUpdatetime(cursor.getString(cursor
						.getColumnIndex("updatetime")));
				if (isSchedule)
					remind.setSchedule(cursor.getString(cursor
							.getColumnIndex("schedule")));
				remind.setMyremark(cursor.getInt(cursor
						.getColumnIndex("myremark")));
				remind.setAccepted(cursor.getInt(cursor
						.getColumnIndex("accepted")));
				remind.setRejected(cursor.getInt(cursor
						.getColumnIndex("rejected")));
				remind.setQuestionmark(cursor.getInt(cursor
						.getColumnIndex("questionmark")));
				remind.setStar(cursor.getInt(cursor.getColumnIndex("star")));
				remind.setWriter(cursor.getInt(cursor.getColumnIndex("writer")));
				remind.setSent(cursor.getInt(cursor.getColumnIndex("sent")));
				remind.setViewed(cursor.getInt(cursor.getColumnIndex("viewed")));
				remind.setMessage(cursor.getString(cursor
						.getColumnIndex("message")));
				List<String> imgs = new ArrayList<String>();
				String img1 = cursor.getString(cursor.getColumnIndex("img1"));
				if (img1 != null && !img1.equals(""))
					imgs.add(img1);
				String img2 = cursor.getString(cursor.getColumnIndex("img2"));
				if (img2 != null && !img2.equals(""))
					imgs.add(img2);
				String img3 = cursor.getString(cursor.getColumnIndex("img3"));
				if (img3 != null && !img3.equals(""))
					imgs.add(img3);

				List<String> imgids = new ArrayList<String>();

				String imgid1 = cursor.getString(cursor
						.getColumnIndex("imgid1"));
				if (imgid1 != null && !imgid1.equals(""))
					imgids.add(imgid1);
				String imgid2 = cursor.getString(cursor
						.getColumnIndex("imgid2"));
				if (imgid2 != null && !imgid2.equals(""))
					imgids.add(imgid2);
				String imgid3 = cursor.getString(cursor
						.getColumnIndex("imgid3"));
				if (imgid3 != null && !imgid3.equals(""))
					imgids.add(imgid3);

				remind.setImgsmallurl(imgs);
				remind.setImgid(imgids);
				remind.setAudiourl(cursor.getString(cursor
						.getColumnIndex("audiourl")));
				remind.setAudiolen(cursor.getInt(cursor
						.getColumnIndex("audiolen")));

				String classes = cursor.getString(cursor
						.getColumnIndex("classlist"));
				List<Integer> classlist = new ArrayList<Integer>();
				if (classes != null && !classes.equals("")) {
					String[] s = classes.split(",");
					if (s != null && s.length > 0) {
						for (int i = 0; i < s.length; i++)
							classlist.add(Integer.valueOf(s[i]));
					}
				}
				remind.setClasslist(classlist);

				String users = cursor.getString(cursor
						.getColumnIndex("userlist"));
				List<Integer> userlist = new ArrayList<Integer>();
				if (users != null && !users.equals("")) {
					String[] u = users.split(",");
					if (u != null && u.length > 0) {
						for (int i = 0; i < u.length; i++)
							userlist.add(Integer.valueOf(u[i]));
					}
				}
				remind.setUserlist(userlist);
				list.add(remind);
			}
		}
		if (cursor != null)
			cursor.close();
		return list;
	}

	/**
	 * Deletes every row with this flag for belong_id across all belong_class values, including 0.
	 */
	public void deleteAllHomework(int belong_id, boolean isSchedule) {
		SQLiteDatabase db = dao.getWritableDatabase();
		String sql = "delete from " + DB_NAME + " where isSchedule='"
				+ isSchedule + "' and belong_id=" + belong_id;
		db.execSQL(sql);
	}

	/**
	 * Uses the same filter as getAllCacheHomeworkByClassid, so it clears exactly the rows that
	 * method reads.
	 */
	public void deleteAllHomework(int belong_id, boolean isSchedule, int classid) {
		SQLiteDatabase db = dao.getWritableDatabase();
		String sql = "delete from " + DB_NAME + " where isSchedule='"
				+ isSchedule + "' and belong_id=" + belong_id
				+ " and belong_class=" + classid;
		db.execSQL(sql);
	}

	/**
	 * Deletes every row for belong_id, whatever its flag or class.
	 */
	public void deleteAllHomework(int belong_id) {
		SQLiteDatabase db = dao.getWritableDatabase();
		String sql = "delete from " + DB_NAME + " where  belong_id="
				+ belong_id;
		db.execSQL(sql);
	}
}
