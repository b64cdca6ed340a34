/*
 * A single SQLiteOpenHelper for upload.db at version 1, exposing the column names that
 * UploadDbUtil uses. onCreate builds the table on first open, and onUpgrade has no body.
 */
package com.solrelio.zong.db.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrelio.zong.global.App;

class UploadSQLite extends SQLiteOpenHelper {

    private static final String DB_FILE = "upload.db";

    static final String TABLE_NAME = "upload";
    static final String NAME = "name";
    static final String SIZE = "size";
    static final String TIMESTAMP = "timestamp";

    private static UploadSQLite mUploadSQLite;

    private UploadSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    static UploadSQLite getInstance() {
        if (mUploadSQLite == null) {
            mUploadSQLite = new UploadSQLite(App.getContext(), DB_FILE, null, 1);
        }
        return mUploadSQLite;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key and there is no _id column, so each file name can appear at most
        // once. SQLite does not enforce the 100-character length.
        String SQL = String.format("CREATE TABLE %1$s (" +
                        "%2$s VARCHAR(100) PRIMARY KEY, " +
                        "%3$s BIGINT, " +
                        "%4$s BIGINT)",
                TABLE_NAME, NAME, SIZE, TIMESTAMP);
        db.execSQL(SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
