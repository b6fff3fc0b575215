/*
 * Stores script values by string key in one SQLite table, kv. Each value is serialized with
 * DataCodec.dumps on write and read back with DataCodec.loads. The helper opens the database on
 * the first get, save or delete, and onCreate makes the table when the file is first created.
 */
package com.jalvedex.si;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A key-value store of the script in an SQLite database: each value is kept in DataCodec's
 * serialized form, so any script value comes back as it was saved.
 */
public class KeyValueDatabase extends SQLiteOpenHelper {

    KeyValueDatabase(Context context, String file) {
        super(context, file, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // k is the primary key, so a key holds at most one row.
        db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // The value saved under key, or null.
    public Object kvGet(String key) {
        Cursor c = getReadableDatabase().rawQuery("SELECT v FROM kv WHERE k = ?", new String[] { key });
        try {
            return c.moveToFirst() ? DataCodec.loads(c.getBlob(0)) : null;
        } finally {
            c.close();
        }
    }

    public void kvSaveObject(String key, Object value) {
        ContentValues row = new ContentValues();
        row.put("k", key);
        row.put("v", DataCodec.dumps(value));
        // CONFLICT_REPLACE overwrites the row already held for the key, so saving twice keeps only
        // the last value.
        getWritableDatabase().insertWithOnConflict("kv", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Returns whether there was such a key.
    public boolean deleteKv(String key) {
        return getWritableDatabase().delete("kv", "k = ?", new String[] { key }) > 0;
    }
}
