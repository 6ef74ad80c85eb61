// Stand-in for the file download library's download task: fetches one URL over HTTP on the pool
// into a temporary file, renamed to dirPath/fileName only once the whole body is written.
package c1;

import android.os.Handler;
import android.os.Looper;

import V0.b_2;
import V0.f_2;
import V0.j_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class a_2 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id = NEXT_ID.getAndIncrement();
    private final String url;
    private final String dirPath;
    private final String fileName;
    private Consumer<j_2> progressListener = progress -> { };

    public a_2(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public a_2 C(Consumer<j_2> progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /** Queues the download; callbacks come on the main thread. */
    public int H(b_2 listener) {
        Handler main = new Handler(Looper.getMainLooper());
        f_2.POOL.execute(() -> {
            V0.a_2 error = download(main);
            main.post(() -> {
                if (error == null) {
                    listener.b(this);
                } else {
                    listener.a(error, this);
                }
            });
        });
        return id;
    }

    private V0.a_2 download(Handler main) {
        File part = new File(dirPath, fileName + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() >= 400) {
                connection.disconnect();
                return new V0.a_2(true);
            }
            long total = connection.getContentLengthLong();
            part.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    j_2 progress = new j_2(done, total);
                    main.post(() -> progressListener.accept(progress));
                }
            }
            if (!part.renameTo(new File(dirPath, fileName))) {
                throw new IOException("Cannot rename " + part);
            }
            return null;
        } catch (IOException e) {
            part.delete();
            return new V0.a_2(false);
        }
    }

    public int n() {
        return id;
    }

    public String y() {
        return url;
    }
}
