/*
 * Exercises DBManager, a SQLite store of message-centre rows kept in one file per customer. Rows
 * are added to named tables, read back newest first, marked read, trimmed by time and cleared one
 * table at a time. The @Before step sets the customer number because the database file name is
 * built from it. The second test writes old-schema files by hand and checks that opening DBManager
 * on them leaves later tables able to take and return rows.
 */
package com.zenvito.servicecentre.db;

import android.database.sqlite.SQLiteDatabase;

import com.zenvito.okhttp.responseBean.MsgCenterListVO;
import com.zenvito.servicecentre.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Before
    public void customer() {
        AppContext.setCustomerNo(RuntimeEnvironment.getApplication(), "M10000001");
    }

    /**
     * The id doubles as announceId, and createTime equals sendTime. Ids and times therefore rise
     * together, so ordering by either gives the same list.
     */
    private static MsgCenterListVO message(int id, String time, int userRead) {
        MsgCenterListVO vo = new MsgCenterListVO();
        vo.id = id;
        vo.userNo = "M10000001";
        vo.title = "消息" + id;
        vo.contentTxt = "内容" + id;
        vo.msgGroup = "BROAD_CALL";
        vo.announceId = id;
        vo.createTime = time;
        vo.sendTime = time;
        vo.userRead = userRead;
        return vo;
    }

    private static int[] ids(List<MsgCenterListVO> list) {
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).id;
        }
        return ids;
    }

    @Test
    public void theStoreAddsQueriesTrimsClearsAndMarksRead() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        // Ids go in as 1, 3, 2. The expected order 3, 2, 1 thus shows that query sorts rather than
        // returning insertion order.
        db.add(Arrays.asList(message(1, "2026-12-01 09:00:00", 1), message(3, "2026-12-03 09:00:00", 1),
                message(2, "2026-12-02 09:00:00", 1)), DBManager.GONG_GAO);
        // This row sits in a second table so a later check can show that clearing one table leaves
        // the others alone.
        db.add(Arrays.asList(message(7, "2026-11-30 09:00:00", 1)), DBManager.LE_SHOU_XMS);

        assertEquals("[3, 2, 1]", Arrays.toString(ids(db.query(DBManager.GONG_GAO))));
        // Here queryMaxOrMinById takes the table name as a plain string, while the other calls
        // pass DBManager constants. Either way the latest row, id 3, comes first.
        assertEquals(3, db.queryMaxOrMinById("GongGao").get(0).id.intValue());
        assertEquals("2026-12-03 09:00:00", db.queryMaxOrMinById2(DBManager.GONG_GAO).get(0).sendTime);

        // This sets userRead to 2 on row id 2. In the newest-first list id 2 sits at index 1,
        // which is the row read next.
        db.updateUserRead2GongGao(2, 2);
        assertEquals(2, db.query(DBManager.GONG_GAO).get(1).userRead.intValue());

        // The cutoff falls after message 1's time and before message 2's. Only id 1 is dropped,
        // and ids 3 and 2 stay.
        db.deleteOldDataByTime("2026-12-02 00:00:00", DBManager.GONG_GAO);
        assertEquals("[3, 2]", Arrays.toString(ids(db.query(DBManager.GONG_GAO))));
        db.clearDataByTable(DBManager.GONG_GAO);
        assertEquals(0, db.query(DBManager.GONG_GAO).size());
        assertEquals(1, db.query(DBManager.LE_SHOU_XMS).size());
        db.closeDB();
    }

    @Test
    public void databasesOfVersionOneAndTwoUpgradeToAllTables() {
        for (int version = 1; version <= 2; version++) {
            // The name matches the file DBManager opens for the customer set in @Before. Deleting
            // it first gives each version a fresh file.
            String name = "msg_center" + AppContext.getCustomerNo() + ".db";
            RuntimeEnvironment.getApplication().deleteDatabase(name);
            SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase(name, 0, null);
            // Version 2 has the four tables of version 1 plus TABLE_NAME_SETTLEMENT.
            String[] tables = version == 1
                    ? new String[]{DatabaseHelper.TABLE_NAME_LC, DatabaseHelper.TABLE_NAME_LS, DatabaseHelper.TABLE_NAME_CREDIT_CARD, DatabaseHelper.TABLE_NAME_GG}
                    : new String[]{DatabaseHelper.TABLE_NAME_LC, DatabaseHelper.TABLE_NAME_LS, DatabaseHelper.TABLE_NAME_CREDIT_CARD, DatabaseHelper.TABLE_NAME_GG, DatabaseHelper.TABLE_NAME_SETTLEMENT};
            for (String table : tables) {
                // Each old table gets an autoincrement _id key and the same columns that message()
                // fills.
                old.execSQL("CREATE TABLE [" + table + "] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [id] INTEGER, "
                        + "[userNo] TEXT, [contentTxt] TEXT, [title] TEXT, [summary] TEXT, [sendTime] TEXT, [msgGroup] TEXT, "
                        + "[announceId] INTEGER, [createTime] TEXT, [url] TEXT, [userRead] INTEGER, [redirectParams] TEXT)");
            }
            // setVersion stores the schema version in the file, and DBManager must upgrade from
            // that version when it reopens it.
            old.setVersion(version);
            old.close();

            // After DBManager opens the old file, USER_FISSION and SETTLEMENT_QUOTA must each
            // return the single row just added. A failure message names the starting version.
            DBManager db = new DBManager(RuntimeEnvironment.getApplication());
            db.add(Arrays.asList(message(5, "2026-12-05 09:00:00", 1)), DBManager.USER_FISSION);
            db.add(Arrays.asList(message(6, "2026-12-06 09:00:00", 1)), DBManager.SETTLEMENT_QUOTA);
            assertEquals("from version " + version, 1, db.query(DBManager.USER_FISSION).size());
            assertEquals("from version " + version, 1, db.query(DBManager.SETTLEMENT_QUOTA).size());
            db.closeDB();
        }
    }
}
