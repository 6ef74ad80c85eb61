/*
 * JUnit class that is also the harness for the other tests. Its one test starts the app with
 * logging to standard output. runPendingJobs executes the scheduled JOB_DOWNLOAD requests
 * directly, awaitDownloads drives the main looper until FileDownloader's pool is idle, and endApp
 * clears static state that would leak into the next test.
 */
package com.voolsy.screen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.download.jobs.DownloadJob;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import filedownload.FileDownloader;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

/**
 * Starts the app in its host: Robolectric creates AppController from the manifest, and this does
 * what Robolectric leaves out, running the pending android-job requests as the platform would.
 * Run with {@code mvn -q test -Dtest=StartApp}; the app's log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        runPendingJobs();
        awaitDownloads();
    }

    /** Runs the download jobs that are scheduled, as the platform's job service would. */
    public static void runPendingJobs() {
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag("JOB_DOWNLOAD")) {
            // Each request goes through android-job's common execution path with null extras, as
            // its platform services run a job.
            new JobProxy.Common(AppController.get(), new JobCat("StartApp"), request.getJobId())
                    .executeJobRequest(request, null);
        }
    }

    /** Forgets android-job's instance and the log tree, so the next test's AppController plants its own. */
    public static void endApp() throws ReflectiveOperationException {
        // JobManager.create returns any existing instance, so without nulling it the next test
        // would keep a manager bound to this test's app.
        Field instance = JobManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DownloadJob.staticUrlList.clear();
        Timber.uprootAll();
    }

    /** Runs the main looper until the downloads started have ended, or 30 s have passed. */
    public static void awaitDownloads() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        // The pool must be seen idle twice: a task is briefly in neither its queue nor a worker.
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < deadline; ) {
            // Idling runs the completion and progress callbacks that workers posted, and the pool
            // is checked after each idle.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            quiet = FileDownloader.POOL.getActiveCount() > 0 || !FileDownloader.POOL.getQueue().isEmpty() ? 0 : quiet + 1;
        }
        // A last idle runs whatever the final task posted after leaving the pool; a timeout
        // returns without failing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
