/*
 * Stores message-centre items in per-customer SQLite tables picked by a short key such as
 * GONG_GAO. Methods that take a key resolve it through getTable to a DatabaseHelper table name,
 * then insert, list, prune or clear rows that map column for column onto MsgCenterListVO fields.
 * One writable database, opened in the constructor, serves every call until closeDB. Apart from
 * queryTheCursor and closeDB, methods catch their own exceptions, leaving the caller an empty or
 * partial list or an unchanged table.
 */
package com.zenvito.servicecentre.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenvito.okhttp.responseBean.MsgCenterListVO;
import com.zenvito.servicecentre.A;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private DatabaseHelper helper;
	private SQLiteDatabase db;
	public static final String LI_CAI_XMS = "licai";
	public static final String LE_SHOU_XMS = "leshou";
	public static final String CREDIT_CARD = "credit_card";
	public static final String GONG_GAO = "gonggao";
	public static final String SETTLEMENT_QUOTA = "settlement_quota";
	public static final String USER_FISSION = "user_fission";


	/**
	 * Both fields start null, so each instance builds its own helper; the first
	 * getWritableDatabase may run DatabaseHelper's onCreate or onUpgrade inside this constructor.
	 */
	public DBManager(Context context) {
		super();
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		if (db == null) {
			db = helper.getWritableDatabase();
		}
		A.i("初始化数据库成功");
	}

	public void add(List<MsgCenterListVO> list, String table) {
		// An unknown key yields "", which makes the statement invalid; the exception is caught and
		// the transaction rolled back with nothing inserted.
		String TABLE_NAME = getTable(table);
		db.beginTransaction();
		try {
			for (MsgCenterListVO u : list){
				// No column list is given, so the thirteen values must follow the column order in
				// DatabaseHelper; the leading null lets AUTOINCREMENT assign _id.
				db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
						u.id,
						u.userNo, u.contentTxt, u.title, u.summary, u.sendTime, u.msgGroup,
						u.announceId, u.createTime, u.url, u.userRead, u.redirectParams
				});
			}

			A.i("添加数据成功");
			// Reached only if every insert succeeded; otherwise endTransaction rolls back the
			// whole list, so a batch is stored fully or not at all.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			A.e("db--add -err==" + e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Maps a table key to the actual table name, or "" if the key is unknown.
	 */
	private String getTable(String table) {
		String TABLE_NAME = "";

		if (TextUtils.isEmpty(table)) {
			A.e("table is empty error");
			TABLE_NAME = "";

		} else if (table.equalsIgnoreCase(LI_CAI_XMS)) {
			TABLE_NAME = DatabaseHelper.TABLE_NAME_LC;

		} else if (table.equalsIgnoreCase(LE_SHOU_XMS)) {
			TABLE_NAME = DatabaseHelper.TABLE_NAME_LS;

		} else if (table.equalsIgnoreCase(CREDIT_CARD)) {
			TABLE_NAME = DatabaseHelper.TABLE_NAME_CREDIT_CARD;

		} else if (table.equalsIgnoreCase(GONG_GAO)) {
			TABLE_NAME = DatabaseHelper.TABLE_NAME_GG;

		} else if (table.equalsIgnoreCase(SETTLEMENT_QUOTA)){
			TABLE_NAME = DatabaseHelper.TABLE_NAME_SETTLEMENT;

		} else if (table.equalsIgnoreCase(USER_FISSION)){
			TABLE_NAME = DatabaseHelper.TABLE_USER_FISSION;
		}

		return TABLE_NAME;
	}

	public List<MsgCenterListVO> query(String table) {
		ArrayList<MsgCenterListVO> lists = new ArrayList<>();
		try {
			String TABLE_NAME = getTable(table);
			// queryTheCursor expects a real table name, so the key is resolved first.
			Cursor c = queryTheCursor(TABLE_NAME);
			while (c.moveToNext()) {
				MsgCenterListVO vo = new MsgCenterListVO();
				vo._id = c.getInt(c.getColumnIndex("_id"));
				vo.id = c.getInt(c.getColumnIndex("id"));
				vo.userNo = c.getString(c.getColumnIndex("userNo"));
				vo.contentTxt = c.getString(c.getColumnIndex("contentTxt"));
				vo.title = c.getString(c.getColumnIndex("title"));
				vo.summary = c.getString(c.getColumnIndex("summary"));
				vo.sendTime = c.getString(c.getColumnIndex("sendTime"));
				vo.msgGroup = c.getString(c.getColumnIndex("msgGroup"));
				vo.announceId = c.getInt(c.getColumnIndex("announceId"));
				vo.createTime = c.getString(c.getColumnIndex("createTime"));
				vo.url = c.getString(c.getColumnIndex("url"));
				vo.userRead = c.getInt(c.getColumnIndex("userRead"));
				vo.redirectParams = c.getString(c.getColumnIndex("redirectParams"));
				lists.add(vo);
			}

			c.close();

			A.i("查询数据成功");
		} catch (Exception e) {
			A.e("query----ERRR===" + e);
		}
		// If reading fails midway, the rows gathered before the failure are still returned.
		return lists;
	}


	/**
	 * Takes a table name, not a key. The announcement table sorts newest first by sendTime and all
	 * others by createTime; both columns are TEXT, so the order is by string.
	 */
	public Cursor queryTheCursor(String table) {
		Cursor c;
		if (TextUtils.equals(table, DatabaseHelper.TABLE_NAME_GG)){
			//公告按照发布时间排序
			c = db.rawQuery("SELECT * FROM " + table + " order by sendTime desc", null);
		} else {
			c = db.rawQuery("SELECT * FROM " + table + " order by createTime desc", null);
		}

		return c;
	}

	/**
	 * Fills only id and createTime. Sorted by id descending, ids 7, 5 and 2 come back with 7 first
	 * (the maximum) and 2 last (the minimum).
	 */
	public List<MsgCenterListVO> queryMaxOrMinById(String table) {
		ArrayList<MsgCenterListVO> lists = new ArrayList<>();
		try {
			String TABLE_NAME = getTable(table);
			Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " order by id desc", null);
			while (c.moveToNext()) {
				MsgCenterListVO vo = new MsgCenterListVO();
				vo.id = c.getInt(c.getColumnIndex("id"));
				vo.createTime = c.getString(c.getColumnIndex("createTime"));
				lists.add(vo);
			}

			c.close();
			A.i("queryMaxOrMinById成功");
		} catch (Exception e) {
			A.e("query--max--id--ERRR===" + e);
		}
		return lists;
	}


	/**
	 * Same as queryMaxOrMinById but carries sendTime, the time column the announcement table sorts
	 * by.
	 */
	public List<MsgCenterListVO> queryMaxOrMinById2(String table) {
		ArrayList<MsgCenterListVO> lists = new ArrayList<>();
		try {
			String TABLE_NAME = getTable(table);
			Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " order by id desc", null);
			while (c.moveToNext()) {
				MsgCenterListVO vo = new MsgCenterListVO();
				vo.id = c.getInt(c.getColumnIndex("id"));
				vo.sendTime = c.getString(c.getColumnIndex("sendTime"));
				lists.add(vo);
			}

			c.close();
			A.i("queryMaxOrMinByid2成功");
		} catch (Exception e) {
			A.e("query--max-or--min--id--ERRR===" + e);
		}
		return lists;
	}

	public void deleteOldDataByTime(String s, String table) {
		try {
			String TABLE_NAME = getTable(table);
			// Uses the same time column that queryTheCursor sorts by. The comparison is textual,
			// so cutoffs only work on fixed-width strings: "09" < "10" holds, but "9" < "10" does
			// not.
			if (TABLE_NAME.equals(DatabaseHelper.TABLE_NAME_GG)){
				db.delete(TABLE_NAME, "sendTime < ?", new String[]{s});
				A.i("delete db name by sendTime" + TABLE_NAME + s);

			} else {
				A.i("delete db name by createTime" + TABLE_NAME + s);
				db.delete(TABLE_NAME, "createTime < ?", new String[]{s});
			}

			A.i("deleteOldDataByTime成功");
		} catch (Exception e) {
			A.e("deleteOldData---err");
		}
	}

	/*清除对应表中数据*/
	public void clearDataByTable(String table) {
		try {
			db.beginTransaction();
			String TABLE_NAME = getTable(table);
			// A null where clause deletes every row; an unknown key gives "" and the delete
			// throws, which is caught and rolled back.
			db.delete(TABLE_NAME, null, null);
			db.setTransactionSuccessful();
			A.i("clearDataByTable成功");
		} catch (Exception e) {
			A.e("clear data exception" + e);
		} finally {
			db.endTransaction();
		}

	}


	/* 公告列表的消息是否已读状态的更新*/
	public void updateUserRead2GongGao(int userRead, int id) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("userRead", userRead);
			A.i("updateUserRead---==" + userRead);

			// Matches the id column, not _id, so every stored row with that id is updated; the
			// table is fixed to announcements and no key is taken.
			db.update(DatabaseHelper.TABLE_NAME_GG, cv, "id = ?", new String[]{"" + id});
		} catch (Exception e) {
			A.e("updateUserRead---err");
		}
	}

	public void updateUserRead2GongGaoByObj(MsgCenterListVO vo) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("userRead", vo.userRead);
			A.i("updateUserRead---==" + vo.userRead);

			db.update(DatabaseHelper.TABLE_NAME_GG, cv, "id = ?", new String[]{"" + vo.id});
		} catch (Exception e) {
			A.e("updateUserRead---err");
		}
	}


	public void closeDB() {
		if (db != null) {
			// The db field is neither reset nor reopened, so later calls on this instance hit a
			// closed database.
			db.close();
		}
	}
}
