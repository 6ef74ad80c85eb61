// Stand-in for the file download library's listener: called on the main thread when a download ends.
package filedownload;

import filedownload.task.DownloadTask;

public interface DownloadListener {
    void onError(DownloadError error, DownloadTask task);

    void onComplete(DownloadTask task);
}
