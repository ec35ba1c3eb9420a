/*
 * Stores and reads recent place searches in the search_history table through DBHelper. Each method
 * opens the database, does one insert, query or delete, and closes it again, so no connection is
 * held between calls.
 */
package com.prireria.hydrogenbus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prireria.hydrogenbus.bean.Location;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {
    private DBHelper dbHelper;

    public SearchHistoryDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Appends a row; a repeated place is stored again as a new row rather than updated.
     */
    public void add(Location location) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", location.getName());
        contentValues.put("address", location.getAddress());
        contentValues.put("lat", location.getLat());
        contentValues.put("lng", location.getLng());
        sqLiteDatabase.insert(DBHelper.SEARCH_HISTORY, null, contentValues);
        sqLiteDatabase.close();
    }

    public List<Location> getAll() {
        List<Location> locationList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Columns come back in table order, so indexes 1 to 4 below are name, address, lat and
        // lng; index 0 is _id.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + DBHelper.SEARCH_HISTORY + " order by _id desc", null);
        // newest first, at most five entries
        while (cursor.moveToNext() && cursor.getPosition() != 5) {
            // With ten rows, positions 0 to 4 are read; the sixth moveToNext lands on position 5
            // and ends the loop.
            String name = cursor.getString(1);
            String address = cursor.getString(2);
            Double lat = cursor.getDouble(3);
            Double lng = cursor.getDouble(4);
            Location location = new Location(name, address, lat, lng);
            locationList.add(location);
        }
        cursor.close();
        sqLiteDatabase.close();
        return locationList;
    }

    /**
     * Removes every row, since both the where clause and its arguments are null.
     */
    public void delete() {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        sqLiteDatabase.delete(DBHelper.SEARCH_HISTORY, null, null);
        sqLiteDatabase.close();

    }
}
