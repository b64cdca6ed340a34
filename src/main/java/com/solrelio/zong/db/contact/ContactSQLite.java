/*
 * A single SQLiteOpenHelper for contact.db at version 1, together with the column constants that
 * ContactDbUtil uses. onCreate builds the table when the database file is first opened, and
 * onUpgrade does nothing.
 */
package com.solrelio.zong.db.contact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrelio.zong.global.App;

class ContactSQLite extends SQLiteOpenHelper {

    private static final String DB_FILE = "contact.db";

    static final String TABLE_NAME = "contact";
    static final String ID = "_id";
    static final String NAME = "name";
    static final String NUMBER = "number";
    static final String USER_ID = "userId";

    private static ContactSQLite mContactSQLite;

    private ContactSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Created on the first call and shared by every later caller.
     */
    static ContactSQLite getInstance() {
        if (mContactSQLite == null) {
            mContactSQLite = new ContactSQLite(App.getContext(), DB_FILE, null, 1);
        }
        return mContactSQLite;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The plain %s placeholders are filled in argument order: table name, _id, name, number,
        // userId. userId carries no UNIQUE constraint, so duplicate contacts are accepted.
        String SQL = String.format("CREATE TABLE %s (" +
                        "%s INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "%s VARCHAR(20) , " +
                        "%s INTEGER , " +
                        "%s INTEGER)",
                TABLE_NAME, ID, NAME, NUMBER, USER_ID);
        db.execSQL(SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
