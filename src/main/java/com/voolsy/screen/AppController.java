/*
 * Android application object that, at each process start, publishes itself in a static field,
 * starts Timber logging, builds the database helper and registers the download job with
 * android-job before enqueuing it. Other classes reach the database through get().getDatabase(),
 * which works only after onCreate has run.
 */
package com.voolsy.screen;

import android.app.Application;

import app.download.jobs.DownloadJob;
import app.download.jobs.DownloadJobCreator;

import com.evernote.android.job.JobManager;
import com.voolsy.screen.download.Downloader;
import com.voolsy.screen.model.db.AppDatabase;

import timber.log.Timber;

/**
 * The app's start: opens the database, registers the download job and checks the stored
 * downloads at every start.
 */
public class AppController extends Application {
    private static AppController instance;
    private AppDatabase database;

    public static AppController getInstance() {
        return instance;
    }

    public static AppController get() {
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Timber.plant(new Timber.DebugTree());
        database = new AppDatabase(this);
        Downloader downloader = new Downloader(this);
        // JobManager.create must come before DownloadJob.enqueue(): android-job needs its manager
        // to schedule a request and the creator to run it.
        JobManager.create(this).addJobCreator(new DownloadJobCreator(downloader));
        DownloadJob.enqueue();
    }
}
