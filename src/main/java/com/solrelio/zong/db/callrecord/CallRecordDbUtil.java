/*
 * Static helpers store, list and delete call records in the call_record table. Each call opens the
 * shared helper's writable database, performs one operation and closes the database before
 * returning, so no connection stays open between calls. Rows are written from a CallRecordBean's
 * fields, read back newest first, and deleted either by timestamp or all at once.
 */
package com.solrelio.zong.db.callrecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrelio.zong.model.soap.CallRecordBean;

import java.util.ArrayList;

import static com.solrelio.zong.db.callrecord.CallRecordSQLite.ACCOUNT;
import static com.solrelio.zong.db.callrecord.CallRecordSQLite.ID;
import static com.solrelio.zong.db.callrecord.CallRecordSQLite.NAME;
import static com.solrelio.zong.db.callrecord.CallRecordSQLite.STATUS;
import static com.solrelio.zong.db.callrecord.CallRecordSQLite.TABLE_NAME;
import static com.solrelio.zong.db.callrecord.CallRecordSQLite.TIMESTAMP;
import static com.solrelio.zong.db.callrecord.CallRecordSQLite.USER_ID;

public class CallRecordDbUtil {

    private static CallRecordSQLite getSQLite() {
        return CallRecordSQLite.getInstance();
    }

    public static boolean insert(CallRecordBean callRecordBean) {
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ACCOUNT, callRecordBean.account);
        values.put(NAME, callRecordBean.name);
        values.put(USER_ID, callRecordBean.userId);
        values.put(STATUS, callRecordBean.status);
        values.put(TIMESTAMP, callRecordBean.timestamp);
        // SQLiteDatabase.insert reports a failed insert as -1 rather than throwing, which the
        // return line turns into false.
        long result = db.insert(TABLE_NAME, null, values);
        db.close();
        return result != -1;
    }

    public static ArrayList<CallRecordBean> queryAll() {
        ArrayList<CallRecordBean> callRecordBeans = new ArrayList<>();
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        // A null column array selects every column, and sorting on the autoincrement _id
        // descending puts the most recently inserted record first.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, ID + " DESC");
        // An empty table skips the loop and returns an empty list, never null.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String account = cursor.getString(cursor.getColumnIndex(ACCOUNT));
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                int userId = cursor.getInt(cursor.getColumnIndex(USER_ID));
                int status = cursor.getInt(cursor.getColumnIndex(STATUS));
                long timestamp = cursor.getLong(cursor.getColumnIndex(TIMESTAMP));
                CallRecordBean result = new CallRecordBean(account, name, userId, status, timestamp);
                callRecordBeans.add(result);
            }
            cursor.close();
        }
        db.close();
        return callRecordBeans;
    }

    public static int delete(CallRecordBean callRecordBean) {
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        // Rows are matched on timestamp alone, so every record sharing that millisecond value is
        // removed, and the count of removed rows is returned.
        int result = db.delete(TABLE_NAME, TIMESTAMP + "=" + callRecordBean.timestamp, null);
        db.close();
        return result;
    }

    public static int deleteAll() {
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        // A null where clause removes every row in the table.
        int result = db.delete(TABLE_NAME, null, null);
        db.close();
        return result;
    }
}
