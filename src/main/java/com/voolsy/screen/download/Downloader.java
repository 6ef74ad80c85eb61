/*
 * Gives the download code two services: sizing FileDownloader's parallelism, and broadcasting how
 * far one file of a screen has got. Each broadcast carries the file name, the row's screen id and
 * a percent string that the caller has already formatted, such as "50" or "50.0". Receivers read
 * these values under the EXTRA_ keys.
 */
package com.voolsy.screen.download;

import android.content.Context;
import android.content.Intent;

import com.voolsy.screen.model.db.DownloadURL;

import filedownload.FileDownloader;

/**
 * Sizes the download engine and tells the rest of the app, by an in-app broadcast, how far each
 * screen's downloads are.
 */
public class Downloader {
    public static final String ACTION_PROGRESS = "com.voolsy.screen.DOWNLOAD_PROGRESS";
    public static final String EXTRA_FILE_NAME = "fileName";
    public static final String EXTRA_SCREEN_ID = "screenId";
    public static final String EXTRA_PERCENT = "percent";
    private final Context context;

    public Downloader(Context context) {
        this.context = context;
    }

    public void setMaxParallelDownloads(int max) {
        FileDownloader.setMaxParallelDownloads(max);
    }

    /**
     * Throws on a null downloadURL; setPackage keeps the broadcast inside this app, and the tests
     * check that it does.
     */
    public void notifyProgress(String fileName, DownloadURL downloadURL, String percent) {
        context.sendBroadcast(new Intent(ACTION_PROGRESS)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_FILE_NAME, fileName)
                .putExtra(EXTRA_SCREEN_ID, downloadURL.getAccountDeviceScreensId())
                .putExtra(EXTRA_PERCENT, percent));
    }
}
