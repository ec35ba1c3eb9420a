/*
 * Creates the local SQLite store for place search history: a single table holding name, address
 * and latitude and longitude per search, keyed by an auto-incrementing id.
 */
package com.prireria.hydrogenbus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String SEARCH_HISTORY = "search_history";

    public DBHelper(Context context) {
        // Schema version 1; SQLiteOpenHelper calls onCreate only when the database file does not
        // yet exist.
        super(context, "hydrogen_bus_search_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table " + SEARCH_HISTORY + "(_id integer primary key autoincrement, name varchar, address varchar, lat double, lng double)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
