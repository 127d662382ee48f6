/*
 * Creates and migrates the SQLite database behind DBManager, whose file name and six table names
 * end in the customer number. Every table shares one thirteen-column message schema. onCreate
 * builds all of them from TABLES, while onUpgrade steps an older file forward through the
 * per-version methods in order.
 */
package com.zenvito.servicecentre.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvito.servicecentre.A;
import com.zenvito.servicecentre.AppContext;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 3;
	/**
	 * These static names are built once when the class loads, so a customer number set later in
	 * the process does not change them.
	 */
	private static String DATABASE_NAME = "msg_center" +  AppContext.getCustomerNo() + ".db";
	static String TABLE_NAME_LC = "lc_xms" +  AppContext.getCustomerNo();
	static String TABLE_NAME_LS = "ls_xms" + AppContext.getCustomerNo();
	static String TABLE_NAME_CREDIT_CARD = "credit_card" +  AppContext.getCustomerNo();
	static String TABLE_NAME_GG = "gg_tz" +  AppContext.getCustomerNo();
	static String TABLE_NAME_SETTLEMENT = "settlement_quota" + AppContext.getCustomerNo();
	static String TABLE_USER_FISSION="user_fission" + AppContext.getCustomerNo();

	/**
	 * createTable walks this array, so a new table name must also be listed here for fresh
	 * installs to get it.
	 */
	private final String TABLES[] = { TABLE_NAME_LC, TABLE_NAME_LS, TABLE_NAME_CREDIT_CARD, TABLE_NAME_GG, TABLE_NAME_SETTLEMENT, TABLE_USER_FISSION };

	/**
	 * Version 3 is what makes onUpgrade run for files created at version 1 or 2.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	/**
	 * Lets a caller choose the file name, cursor factory and version instead of the defaults.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		StringBuffer sb;
		for (int i = 0; i < TABLES.length; i++) {
			sb = new StringBuffer();
			sb.append("CREATE TABLE [").append(TABLES[i]).append("] (");
			// _id is the local row key; id holds the item's own id and has no unique constraint,
			// so it may repeat.
			sb.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
			sb.append("[id] INTEGER, ");
			sb.append("[userNo] TEXT, ");
			sb.append("[contentTxt] TEXT, ");
			sb.append("[title] TEXT, ");
			sb.append("[summary] TEXT, ");
			sb.append("[sendTime] TEXT, ");
			sb.append("[msgGroup] TEXT, ");
			sb.append("[announceId] INTEGER, ");
			sb.append("[createTime] TEXT, ");
			sb.append("[url] TEXT, ");
			sb.append("[userRead] INTEGER, ");
			sb.append("[redirectParams] TEXT) ");
			db.execSQL(sb.toString());
			A.i("onCreate---DB--==" + i + sb.toString());
		}
	}

	/**
	 * 表升级 2 次
	 * @param db
	 */
	private void version2Upgrade(SQLiteDatabase db){
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE [").append(TABLE_NAME_SETTLEMENT).append("] (");
		sb.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[id] INTEGER, ");
		sb.append("[userNo] TEXT, ");
		sb.append("[contentTxt] TEXT, ");
		sb.append("[title] TEXT, ");
		sb.append("[summary] TEXT, ");
		sb.append("[sendTime] TEXT, ");
		sb.append("[msgGroup] TEXT, ");
		sb.append("[announceId] INTEGER, ");
		sb.append("[createTime] TEXT, ");
		sb.append("[url] TEXT, ");
		sb.append("[userRead] INTEGER, ");
		sb.append("[redirectParams] TEXT) ");
		db.execSQL(sb.toString());
	}

	/**
	 * 表升级 3 次
	 * @param db
	 */
	private void version3Upgrade(SQLiteDatabase db){
		// Dropping first discards any settlement rows kept from version 2, then the table is
		// rebuilt with the current schema.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_SETTLEMENT);
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE [").append(TABLE_NAME_SETTLEMENT).append("] (");
		sb.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[id] INTEGER, ");
		sb.append("[userNo] TEXT, ");
		sb.append("[contentTxt] TEXT, ");
		sb.append("[title] TEXT, ");
		sb.append("[summary] TEXT, ");
		sb.append("[sendTime] TEXT, ");
		sb.append("[msgGroup] TEXT, ");
		sb.append("[announceId] INTEGER, ");
		sb.append("[createTime] TEXT, ");
		sb.append("[url] TEXT, ");
		sb.append("[userRead] INTEGER, ");
		sb.append("[redirectParams] TEXT) ");
		db.execSQL(sb.toString());
		// The user fission table also arrived after version 2, so a database upgraded from 1 or 2
		// gets it here, with the same schema.
		db.execSQL(sb.toString().replace("CREATE TABLE [" + TABLE_NAME_SETTLEMENT + "]",
				"CREATE TABLE IF NOT EXISTS [" + TABLE_USER_FISSION + "]"));
	}

	/*
	 * 此处升级，要根据升级的变化来酌情选择。 如果是在版本1的基础上升级，则选择提交 版本2，版本3的升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cases have no break, so from 1 both version2Upgrade and version3Upgrade run, and the
		// settlement table is created and then at once rebuilt; from 2 only version3Upgrade runs.
		switch (oldVersion) {
		case 1:
			version2Upgrade(db);
		case 2:
			version3Upgrade(db);
		// An oldVersion of 3 or higher needs no steps.
		default:
			break;
		}
	}

}
