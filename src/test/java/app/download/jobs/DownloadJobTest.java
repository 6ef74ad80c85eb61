/*
 * Robolectric tests that run the download job against a local HTTP server. They check files on
 * disk, row status and download ids, pending job requests and progress broadcasts. Rows store the
 * server's URL, the job runs through StartApp.runPendingJobs, and awaitDownloads waits for the
 * downloads to finish. The server serves menu.zip as a real archive, names starting with missing
 * as a 404, and any other name as the text "data of <name>".
 */
package app.download.jobs;

import static com.voolsy.screen.StartApp.awaitDownloads;
import static com.voolsy.screen.StartApp.runPendingJobs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;

import com.evernote.android.job.JobManager;
import com.sun.net.httpserver.HttpServer;
import com.voolsy.screen.AppController;
import com.voolsy.screen.StartApp;
import com.voolsy.screen.download.Downloader;
import com.voolsy.screen.model.db.DownloadUrlDao;
import com.voolsy.screen.utility.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    private AppController app;
    private HttpServer server;
    private String base;
    private File dir;

    @Before
    public void setUp() throws IOException {
        // Robolectric builds AppController from the manifest before each test, so this is the
        // current test's app, and its onCreate has already enqueued a download job.
        app = AppController.get();
        dir = FileUtils.getDownloadDir(app);
        // Port 0 lets the system pick a free loopback port, which is read back below to form base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body = name.equals("menu.zip") ? zip() : ("data of " + name).getBytes();
            int code = name.startsWith("missing") ? 404 : 200;
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(code, code == 404 ? -1 : body.length);
            if (code == 200) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        server.stop(0);
        StartApp.endApp();
    }

    @Test
    public void downloadsUnzipsReportsAndRecords() throws Exception {
        // Screen 1 gets pic.png and menu.zip; screen 2 gets old.gif and missing.jpg. old.gif is
        // already in the folder, so its download id stays 0 while it is still marked complete.
        insertScreen(1, 10);
        insertScreen(2, 20);
        insertRow("pic.png", "1", 10, 0);
        insertRow("menu.zip", "1", 10, 0);
        insertRow("old.gif", "2", 20, 0);
        insertRow("missing.jpg", "2", 20, 0);
        dir.mkdirs();
        Files.write(new File(dir, "old.gif").toPath(), new byte[]{1});

        runPendingJobs();
        awaitDownloads();
        // awaitDownloads waits only for the download pool. Unzipping runs on its own thread, so
        // awaitGone waits for menu.zip to be deleted before anything is checked.
        File extracted = new File(dir, "menu/index.html");
        awaitGone(new File(dir, "menu.zip"));

        assertEquals("data of pic.png", new String(Files.readAllBytes(new File(dir, "pic.png").toPath())));
        assertEquals("<p>menu</p>", new String(Files.readAllBytes(extracted.toPath())));
        assertFalse(new File(dir, "menu.zip").exists());
        // The 404 leaves no file and keeps status 0, yet the row got a download id because a
        // download was started for it.
        assertFalse(new File(dir, "missing.jpg").exists());
        assertEquals(2, status("pic.png"));
        assertEquals(2, status("menu.zip"));
        assertEquals(2, status("old.gif"));
        assertEquals(0, status("missing.jpg"));
        assertTrue(downloadId("pic.png") > 0 && downloadId("menu.zip") > 0 && downloadId("missing.jpg") > 0);
        assertEquals(0, downloadId("old.gif"));
        // No request is left pending: a 404 is a server error, unlike the refused connection in
        // the next test, which requeues.
        assertTrue(JobManager.instance().getAllJobRequestsForTag("JOB_DOWNLOAD").isEmpty());

        // Reports are flattened to "file screen percent" strings. Only this action counts, and
        // each broadcast must be limited to the app's package.
        List<String> reports = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Downloader.ACTION_PROGRESS.equals(intent.getAction())) {
                assertEquals(app.getPackageName(), intent.getPackage());
                reports.add(intent.getStringExtra(Downloader.EXTRA_FILE_NAME) + " "
                        + intent.getStringExtra(Downloader.EXTRA_SCREEN_ID) + " "
                        + intent.getStringExtra(Downloader.EXTRA_PERCENT));
            }
        }
        // The first four come one per row, in id order, with whole-number percents. Screen 1 has 0
        // of 2 rows complete, so 0; screen 2 has 1 of 2 (old.gif), so 50. Later reports carry a
        // decimal percent, and the failure of missing.jpg leaves screen 2 at 50.0.
        assertEquals(List.of("pic.png 1 0", "menu.zip 1 0", "old.gif 2 50", "missing.jpg 2 50", "old.gif 2 50.0"),
                reports.subList(0, 5));
        assertTrue(reports.contains("missing.jpg 2 50.0"));
        // pic.png and menu.zip can finish in either order, so only one of them has to report
        // 100.0.
        assertTrue(reports.contains("pic.png 1 100.0") || reports.contains("menu.zip 1 100.0"));
        assertEquals(8, reports.size());
    }

    @Test
    public void refusedConnectionRequeuesOnlyWhenOnline() throws Exception {
        // Stopping the server makes the request fail to connect, while base still points at the
        // old port.
        server.stop(0);
        insertRow("down.png", "1", 0, 0);

        runPendingJobs();
        awaitDownloads();
        assertEquals(0, status("down.png"));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("JOB_DOWNLOAD").size());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first run used Robolectric's default connected network and was requeued. With no
        // active network, ConnectivityReceiver reports offline, and the same failure leaves no
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        runPendingJobs();
        awaitDownloads();
        assertTrue(JobManager.instance().getAllJobRequestsForTag("JOB_DOWNLOAD").isEmpty());
    }

    @Test
    public void unsupportedEndingKeepsStatus() throws Exception {
        // Status 1 is neither 0 nor 2, so an unchanged value shows that the job downloaded the
        // .txt file but left its row alone.
        insertRow("notes.txt", "1", 0, 1);
        runPendingJobs();
        awaitDownloads();
        assertTrue(new File(dir, "notes.txt").exists());
        assertEquals(1, status("notes.txt"));
    }

    @Test
    public void brokenArchiveIsFetchedAgain() throws Exception {
        // The server answers bad.zip with plain text, so extraction fails. The archive is deleted
        // and status stays 0, so a later run fetches it again.
        insertRow("bad.zip", "1", 0, 0);
        runPendingJobs();
        awaitDownloads();
        awaitGone(new File(dir, "bad.zip"));
        assertFalse(new File(dir, "bad.zip").exists());
        assertEquals(0, status("bad.zip"));
    }

    @Test
    public void daoCountsAndLookUps() {
        DownloadUrlDao dao = app.getDatabase().downloadUrlDao();
        // No job runs in this test, so only the DAO calls below change these four rows; a.png is
        // stored for both screens.
        insertRow("a.png", "1", 10, 0);
        insertRow("a.png", "2", 20, 0);
        insertRow("b.png", "1", 10, 2);
        insertRow("c.png", "2", 20, 0);

        // Both a.png rows get status 2. Screen 1 then has 2 complete rows (a.png, b.png); screen 2
        // has 1 of its 2.
        dao.updateStatus(base + "a.png", 2, "1");
        dao.updateDownloadId(base + "a.png", 7);
        assertEquals(2, dao.getCompletedCount("1"));
        assertEquals(1, dao.getCompletedCount("2"));
        assertEquals(2, dao.getTotalCount("2"));
        assertEquals(0, dao.getTotalCount("3"));
        assertEquals(2, dao.getByPath(base + "a.png").size());
        // Results come in id order, so index 1 is the a.png row inserted second, for screen 2.
        assertEquals("2", dao.getByPath(base + "a.png").get(1).getAccountDeviceScreensId());
        assertEquals(7, downloadId("a.png"));
        assertEquals(base + "c.png", dao.getByScheduleId(20).get(1).getImage_html_path());
        assertEquals(4, dao.getDownloads().size());
    }

    private void insertScreen(int screenId, int scheduleId) {
        app.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO screen (account_device_screens_id, schedule_id) VALUES (?, ?)",
                new Object[]{screenId, scheduleId});
    }

    /**
     * Stores the full server URL as the path, the key DownloadUrlDao updates and looks up by.
     */
    private void insertRow(String name, String screenId, int scheduleId, int status) {
        app.getDatabase().getWritableDatabase().execSQL("INSERT INTO download_url"
                        + " (image_html_path, account_device_screens_id, schedule_id, status) VALUES (?, ?, ?, ?)",
                new Object[]{base + name, screenId, scheduleId, status});
    }

    private long status(String name) {
        return column("status", name);
    }

    private long downloadId(String name) {
        return column("download_id", name);
    }

    /**
     * Reads the first matching row. a.png has two rows, but updateDownloadId gave both the id 7,
     * so either row passes.
     */
    private long column(String column, String name) {
        return DatabaseUtils.longForQuery(app.getDatabase().getReadableDatabase(),
                "SELECT " + column + " FROM download_url WHERE image_html_path = ?", new String[]{base + name});
    }

    /** Waits up to 10 s for the extraction thread to delete an archive. */
    private static void awaitGone(File archive) throws InterruptedException {
        // Returns quietly on timeout; the assertions that follow then report the file still
        // present.
        for (long end = System.currentTimeMillis() + 10_000; archive.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    private static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream inside try writes the archive's end records before the bytes are
        // taken; without the close, the zip would be incomplete.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<p>menu</p>".getBytes());
        }
        return bytes.toByteArray();
    }
}
