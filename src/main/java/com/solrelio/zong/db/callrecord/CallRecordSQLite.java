/*
 * A single SQLiteOpenHelper for call_record.db at schema version 1, together with the column names
 * that CallRecordDbUtil builds its queries from. The table is created by onCreate the first time
 * the database file is opened, and onUpgrade has no body.
 */
package com.solrelio.zong.db.callrecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrelio.zong.global.App;

class CallRecordSQLite extends SQLiteOpenHelper {

    private static final String DB_FILE = "call_record.db";

    static final String TABLE_NAME = "call_record";
    /**
     * Autoincrement key, used only for ordering query results newest first.
     */
    static final String ID = "_id";
    static final String ACCOUNT = "account";
    static final String NAME = "name";
    static final String USER_ID = "userId";
    static final String STATUS = "status";
    static final String TIMESTAMP = "timestamp";

    private static CallRecordSQLite mCallRecordSQLite;

    private CallRecordSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Built on the first call and reused afterwards, so every caller shares one helper.
     */
    static CallRecordSQLite getInstance() {
        if (mCallRecordSQLite == null) {
            mCallRecordSQLite = new CallRecordSQLite(App.getContext(), DB_FILE, null, 1);
        }
        return mCallRecordSQLite;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The positional placeholders %1$s to %7$s take the constants in order, giving for example
        // "CREATE TABLE call_record (_id INTEGER PRIMARY KEY AUTOINCREMENT , account VARCHAR(20) ,
        // ...". SQLite does not enforce the VARCHAR(20) lengths.
        String SQL = String.format("CREATE TABLE %1$s (" +
                        "%2$s INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "%3$s VARCHAR(20) , " +
                        "%4$s VARCHAR(20) , " +
                        "%5$s INTEGER , " +
                        "%6$s INTEGER , " +
                        "%7$s BIGINT)",
                TABLE_NAME, ID, ACCOUNT, NAME, USER_ID, STATUS, TIMESTAMP);
        db.execSQL(SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
