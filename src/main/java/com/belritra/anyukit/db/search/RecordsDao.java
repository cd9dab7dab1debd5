/*
 * Stores keyed records in a per-name SQLite file, records_<name>.db, whose single table carries
 * the same name and uses record_key as primary key. Each getInstance call builds a new helper over
 * the application context. addOrRecords opens the writable database, writes one row and closes it
 * again.
 */
package com.belritra.anyukit.db.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keyed records (search history and the like), one table per name.
 */
public class RecordsDao extends SQLiteOpenHelper {
    private final String table;

    public static RecordsDao getInstance(Context context, String table) {
        return new RecordsDao(context.getApplicationContext(), table);
    }

    private RecordsDao(Context context, String table) {
        super(context, "records_" + table + ".db", null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE \"" + table + "\" (record_key TEXT PRIMARY KEY, content TEXT, extra TEXT, extra2 TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the record, or replaces the one under the same key.
     */
    public void addOrRecords(String key, String content, String extra, String extra2, String type) {
        ContentValues values = new ContentValues();
        values.put("record_key", key);
        values.put("content", content);
        values.put("extra", extra);
        values.put("extra2", extra2);
        values.put("type", type);
        // CONFLICT_REPLACE deletes any row with the same record_key and inserts this one, so each
        // key appears at most once.
        getWritableDatabase().insertWithOnConflict("\"" + table + "\"", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Closes after every write, so the next call reopens the database.
        close();
    }
}
