/*
 * Static helpers keep locally saved contacts in the contact table. Each method opens the shared
 * helper's writable database, runs one statement and closes it. A GroupBean's ID is stored in the
 * userId column, and queryAll rebuilds beans from name, number and userId, newest first.
 */
package com.solrelio.zong.db.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrelio.zong.model.soap.GroupBean;

import java.util.ArrayList;

import static com.solrelio.zong.db.contact.ContactSQLite.ID;
import static com.solrelio.zong.db.contact.ContactSQLite.NAME;
import static com.solrelio.zong.db.contact.ContactSQLite.NUMBER;
import static com.solrelio.zong.db.contact.ContactSQLite.TABLE_NAME;
import static com.solrelio.zong.db.contact.ContactSQLite.USER_ID;

public class ContactDbUtil {

    private static ContactSQLite getSQLite() {
        return ContactSQLite.getInstance();
    }

    public static boolean insert(GroupBean groupBean) {
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME, groupBean.Name);
        values.put(NUMBER, groupBean.number);
        values.put(USER_ID, groupBean.ID);
        // A failed insert comes back as -1, which is reported as false.
        long result = db.insert(TABLE_NAME, null, values);
        db.close();
        return result != -1;
    }

    public static ArrayList<GroupBean> queryAll() {
        ArrayList<GroupBean> groupBeans = new ArrayList<>();
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        // Ordering by _id descending lists the most recently added contact first.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, ID + " DESC");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                int number = cursor.getInt(cursor.getColumnIndex(NUMBER));
                int id = cursor.getInt(cursor.getColumnIndex(USER_ID));
                // Only id, number and name come from the row; the constant 1 and false are filled
                // in the same way for every contact.
                GroupBean result = new GroupBean(id, number, 1, name, false);
                groupBeans.add(result);
            }
            cursor.close();
        }
        db.close();
        return groupBeans;
    }

    public static int delete(GroupBean groupBean) {
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        // Removes every row whose userId equals the bean's ID, since the column has no uniqueness
        // constraint and the same ID can be stored twice.
        int result = db.delete(TABLE_NAME, USER_ID + "=" + groupBean.ID, null);
        db.close();
        return result;
    }

    public static int deleteAll() {
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        // A null where clause clears the whole table.
        int result = db.delete(TABLE_NAME, null, null);
        db.close();
        return result;
    }
}
