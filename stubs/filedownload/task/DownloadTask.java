// Stand-in for the file download library's download task: fetches one URL over HTTP on the pool
// into a temporary file, renamed to dirPath/fileName only once the whole body is written.
package filedownload.task;

import android.os.Handler;
import android.os.Looper;

import filedownload.DownloadError;
import filedownload.DownloadListener;
import filedownload.DownloadProgress;
import filedownload.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Runs one HTTP download on the shared pool. start queues the work and returns the task's id. The
 * worker streams the body into fileName.part under dirPath, posts each chunk's progress to the
 * main thread, then renames the file into place. Finally it posts onComplete or onError to the
 * main thread.
 */
public class DownloadTask {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id = NEXT_ID.getAndIncrement();
    private final String url;
    private final String dirPath;
    private final String fileName;
    private Consumer<DownloadProgress> progressListener = progress -> { };

    public DownloadTask(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadTask setProgressListener(Consumer<DownloadProgress> progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /** Queues the download; callbacks come on the main thread. */
    public int start(DownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        FileDownloader.POOL.execute(() -> {
            DownloadError error = download(main);
            main.post(() -> {
                if (error == null) {
                    listener.onComplete(this);
                } else {
                    listener.onError(error, this);
                }
            });
        });
        return id;
    }

    private DownloadError download(Handler main) {
        File part = new File(dirPath, fileName + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() >= 400) {
                connection.disconnect();
                return new DownloadError(true);
            }
            long total = connection.getContentLengthLong();
            part.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    DownloadProgress progress = new DownloadProgress(done, total);
                    main.post(() -> progressListener.accept(progress));
                }
            }
            if (!part.renameTo(new File(dirPath, fileName))) {
                throw new IOException("Cannot rename " + part);
            }
            return null;
        } catch (IOException e) {
            part.delete();
            return new DownloadError(false);
        }
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
