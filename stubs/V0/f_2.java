// Stand-in for the file download library the app calls by these names: the entry point and request
// builder, and the pool that runs the downloads.
package V0;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class f_2 {
    public static final ThreadPoolExecutor POOL =
            new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private final String url;
    private final String dirPath;
    private final String fileName;

    private f_2(String url, String dirPath, String fileName) {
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

    public static f_2 b(String url, String dirPath, String fileName) {
        return new f_2(url, dirPath, fileName);
    }

    public c1.a_2 a() {
        return new c1.a_2(url, dirPath, fileName);
    }
}
