/*
 * Builds the download job for the job scheduler: the "JOB_DOWNLOAD" tag, which DownloadJob.enqueue
 * uses, gets a DownloadJob sharing the given Downloader, and any other tag yields null.
 */
package app.download.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.voolsy.screen.download.Downloader;

public class DownloadJobCreator implements JobCreator {
    Downloader downloader;
    public DownloadJobCreator(Downloader downloader) {
        this.downloader = downloader;
    }
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "JOB_DOWNLOAD":
                return new DownloadJob(downloader);
            default:
                return null;
        }
    }
}
