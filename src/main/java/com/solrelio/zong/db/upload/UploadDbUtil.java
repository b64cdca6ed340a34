/*
 * Static helpers keep a local list of uploaded file names in the upload table. The list overload
 * replaces the table's contents by clearing it and then calling the single-row insert for each
 * bean. Each call opens and closes the database on its own, and queryAll returns only the stored
 * names.
 */
package com.solrelio.zong.db.upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrelio.zong.model.soap.ResourceBean;

import java.util.ArrayList;
import java.util.List;

import static com.solrelio.zong.db.upload.UploadSQLite.NAME;
import static com.solrelio.zong.db.upload.UploadSQLite.SIZE;
import static com.solrelio.zong.db.upload.UploadSQLite.TABLE_NAME;
import static com.solrelio.zong.db.upload.UploadSQLite.TIMESTAMP;

public class UploadDbUtil {

    private static UploadSQLite getSQLite() {
        return UploadSQLite.getInstance();
    }

    public static boolean insert(String name, long size) {
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(SIZE, size);
        // The row's timestamp is the insert time in milliseconds, not a value taken from the
        // caller.
        values.put(TIMESTAMP, System.currentTimeMillis());
        // name is the primary key, so inserting a name already present fails, comes back as -1 and
        // is reported as false.
        long result = db.insert(TABLE_NAME, null, values);
        db.close();
        return result != -1;
    }

    public static void insert(List<ResourceBean> fileNames) {
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        // The table is cleared before the null and empty checks, so a null or empty list leaves it
        // empty. If the list names "a" twice, the second insert fails and one row remains.
        db.delete(TABLE_NAME, null, null);
        db.close();
        if (fileNames == null || fileNames.size() <= 0) {
            return;
        }
        for (ResourceBean bean : fileNames) {
            insert(bean.FileName, bean.FileSize);
        }
    }

    public static ArrayList<String> queryAll() {
        ArrayList<String> files = new ArrayList<>();
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        // Only the name column is read, and with no ORDER BY the order of the rows is left to
        // SQLite.
        Cursor cursor = db.query(TABLE_NAME, new String[]{NAME}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                files.add(name);
            }
            cursor.close();
        }
        db.close();
        return files;
    }

    public static int delete(String name, int size) {
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        // A row is removed only when both its name and size equal the bound arguments, which are
        // passed as strings.
        int result = db.delete(TABLE_NAME, String.format("%s=? AND %s=?", NAME, SIZE),
                new String[]{String.valueOf(name), String.valueOf(size)});
        db.close();
        return result;
    }

    public static int deleteAll() {
        SQLiteDatabase db = getSQLite().getWritableDatabase();
        int result = db.delete(TABLE_NAME, null, null);
        db.close();
        return result;
    }
}
