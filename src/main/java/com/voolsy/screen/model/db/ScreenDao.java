/*
 * Loads every screen row as a ScreenModel through the shared helper. The query has no ORDER BY, so
 * callers cannot rely on the order, and an empty table gives an empty list.
 */
package com.voolsy.screen.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ScreenDao {
    private final SQLiteOpenHelper helper;

    ScreenDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public List<ScreenModel> getAll() {
        List<ScreenModel> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT account_device_screens_id, schedule_id FROM screen", null)) {
            while (c.moveToNext()) {
                list.add(new ScreenModel(c.getInt(0), c.getInt(1)));
            }
        }
        return list;
    }
}
