// Stand-in for the file download library: the entry point and request builder, and the pool that
// runs the downloads.
package filedownload;

import filedownload.task.DownloadTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileDownloader {
    public static final ThreadPoolExecutor POOL =
            new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private final String url;
    private final String dirPath;
    private final String fileName;

    private FileDownloader(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /** At most max downloads run at once. */
    public static synchronized void setMaxParallelDownloads(int max) {
        if (max > POOL.getMaximumPoolSize()) {
            POOL.setMaximumPoolSize(max);
            POOL.setCorePoolSize(max);
        } else {
            POOL.setCorePoolSize(max);
            POOL.setMaximumPoolSize(max);
        }
    }

    public static FileDownloader download(String url, String dirPath, String fileName) {
        return new FileDownloader(url, dirPath, fileName);
    }

    public DownloadTask build() {
        return new DownloadTask(url, dirPath, fileName);
    }
}
