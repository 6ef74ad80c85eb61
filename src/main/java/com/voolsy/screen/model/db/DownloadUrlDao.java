/*
 * Reads and writes download_url rows through the shared helper. Lookups return DownloadURL objects
 * in id order, which is insertion order. Updates match rows by their full URL. Two counts per
 * screen id give the number of rows and the number with status 2. Because a URL can appear in
 * several rows, every update by path changes all of them.
 */
package com.voolsy.screen.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadUrlDao {
    private final SQLiteOpenHelper helper;

    DownloadUrlDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * A null selection with no arguments returns every row.
     */
    public List<DownloadURL> getDownloads() {
        return query(null);
    }

    public List<DownloadURL> getByPath(String path) {
        return query("image_html_path = ?", path);
    }

    public List<DownloadURL> getByScheduleId(int scheduleId) {
        return query("schedule_id = ?", String.valueOf(scheduleId));
    }

    /**
     * Example: with a.png stored for screens 1 and 2, setting status 2 here raises
     * getCompletedCount for both screens.
     */
    public void updateStatus(String path, int status, String flag) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("flag", flag);
        update(values, path);
    }

    public void updateDownloadId(String path, int downloadId) {
        ContentValues values = new ContentValues();
        values.put("download_id", downloadId);
        update(values, path);
    }

    /**
     * An unknown screen id gives 0 here and in getTotalCount; the long count is narrowed to int.
     */
    public int getCompletedCount(String screenId) {
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "download_url",
                "account_device_screens_id = ? AND status = 2", new String[]{screenId});
    }

    public int getTotalCount(String screenId) {
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "download_url",
                "account_device_screens_id = ?", new String[]{screenId});
    }

    private void update(ContentValues values, String path) {
        helper.getWritableDatabase().update("download_url", values, "image_html_path = ?", new String[]{path});
    }

    /**
     * Indexes 0 and 1 follow the projection order. Try-with-resources closes the cursor even if
     * building a row throws.
     */
    private List<DownloadURL> query(String selection, String... args) {
        List<DownloadURL> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query("download_url",
                new String[]{"image_html_path", "account_device_screens_id"}, selection, args, null, null, "id")) {
            while (c.moveToNext()) {
                list.add(new DownloadURL(c.getString(0), c.getString(1)));
            }
        }
        return list;
    }
}
