/*
 * SQLite helper for screen.db with two tables. download_url holds one row per file a screen needs,
 * with its status and download id. screen pairs each screen id with a schedule id. The helper owns
 * one DownloadUrlDao and one ScreenDao, and both query through it.
 */
package com.voolsy.screen.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. Its rows are written by the part of the app that syncs with the server.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private final DownloadUrlDao downloadUrlDao = new DownloadUrlDao(this);
    private final ScreenDao screenDao = new ScreenDao(this);

    public AppDatabase(Context context) {
        // Building the helper opens nothing. onCreate runs on the first getReadableDatabase or
        // getWritableDatabase call when the file does not exist yet, so schema edits never reach
        // an existing screen.db while the version stays 1.
        super(context, "screen.db", null, 1);
    }

    /**
     * image_html_path is not unique, so one URL can have several rows. account_device_screens_id
     * is TEXT here but INTEGER in screen.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // status: 0 new or failed, 2 complete.
        db.execSQL("CREATE TABLE download_url (id INTEGER PRIMARY KEY AUTOINCREMENT, image_html_path TEXT NOT NULL,"
                + " account_device_screens_id TEXT, schedule_id INTEGER NOT NULL DEFAULT 0,"
                + " status INTEGER NOT NULL DEFAULT 0, flag TEXT, download_id INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE screen (account_device_screens_id INTEGER PRIMARY KEY, schedule_id INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public DownloadUrlDao downloadUrlDao() {
        return downloadUrlDao;
    }

    public ScreenDao screenDao() {
        return screenDao;
    }
}
