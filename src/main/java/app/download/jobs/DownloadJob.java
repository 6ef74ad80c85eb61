/*
 * Syncs the database's download rows with files on disk and starts downloads for whatever is
 * missing, as a background job. A run first marks rows whose file already exists, pushes
 * per-screen progress, drops rows another run already handed to a download, then starts one
 * download per remaining path. Download callbacks update the row status, take the path out of the
 * shared static list, recompute a percentage and pass it to the Downloader. Zip archives are
 * extracted after they arrive. Some failures call enqueue again to schedule a fresh run.
 */
package app.download.jobs;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.voolsy.screen.AppController;
import com.voolsy.screen.download.Downloader;
import com.voolsy.screen.model.db.DownloadURL;
import com.voolsy.screen.model.db.ScreenModel;
import com.voolsy.screen.receiver.ConnectivityReceiver;
import com.voolsy.screen.utility.FileUtils;

import filedownload.DownloadError;
import filedownload.DownloadListener;
import filedownload.DownloadProgress;
import filedownload.FileDownloader;
import filedownload.task.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import timber.log.Timber;

/**
 * Run by the job scheduler once DownloadJobCreator maps the "JOB_DOWNLOAD" tag to it; each
 * instance shares the Downloader given to the creator.
 */
public class DownloadJob extends Job {
    private final Context appContext;
    /**
     * Receives the parallel download limit and every progress notification sent from this job.
     */
    private final Downloader downloader;
    /**
     * This list is static, so it outlives each job run and is changed from download callbacks on
     * another thread; every use holds its lock. It holds paths already handed to a download, so
     * later runs skip them.
     */
    public static final List<DownloadURL> staticUrlList = new ArrayList<>();
    /**
     * Written by updateProgress and read right after it in each notifyProgress call; being static,
     * it holds the last value computed by any run or callback.
     */
    private static float downloadPercent = 0;
    /**
     * Paths whose download was started in the current run; it stops a path listed twice in
     * downloadList from being fetched twice.
     */
    private final List<String> pendingUrls = new ArrayList<>();

    public DownloadJob(Downloader downloader) {
        this.downloader = downloader;
        this.appContext = AppController.getInstance().getApplicationContext();
    }

    @Override
    protected Result onRunJob(Params params) {
        params.getExtras();

        List<DownloadURL> downloadList = AppController.getInstance().getDatabase().downloadUrlDao().getDownloads();
        // Files are stored by the last segment of their path, e.g. ".../media/a.png" becomes
        // "a.png" in this folder; two paths with the same last segment map to the same file.
        File dir = new File(appContext.getFilesDir().getAbsolutePath(), "ExampleDigitalMenuZip");
        // Existing files are marked status 2 before progress is computed below, so
        // checkScheduleProgress already counts them as complete.
        if (!downloadList.isEmpty()) {
            for (int i = 0; i < downloadList.size(); i++) {
                String path = downloadList.get(i).getImage_html_path();
                String fileName = path.substring(path.lastIndexOf('/') + 1);

                File mFile = new File(dir + File.separator + fileName);
                if (mFile.exists()) {
                    Timber.w("%s --Exists  -->%s", fileName, path);
                    AppController.get().getDatabase().downloadUrlDao().updateStatus(path, 2, String.valueOf(1));
                }
            }
        }

        List<ScreenModel> allScreenList = AppController.getInstance().getDatabase().screenDao().getAll();

        // Sends progress for every scheduled screen even when nothing is left to download in this
        // run.
        for (int i = 0; i < allScreenList.size(); i++) {
            ScreenModel screenModel = allScreenList.get(i);
            checkScheduleProgress(screenModel);
        }

        // Rows whose path is already in staticUrlList belong to a download still running from an
        // earlier run and are dropped; i-- keeps the next row from being skipped after a removal.
        // The rest are added so later runs skip them in turn.
        synchronized (staticUrlList) {
            for (int i = 0; i < downloadList.size(); i++) {
                for (int j = 0; j < staticUrlList.size(); j++) {
                    if (downloadList.get(i).getImage_html_path().equals(staticUrlList.get(j).getImage_html_path())) {
                        downloadList.remove(i);
                        i--;
                        break;
                    }
                }
            }

            staticUrlList.addAll(downloadList);
        }

        Timber.i("allScreenList list size: %s", allScreenList.size());
        Timber.i("download list size: %s", downloadList.size());
        Timber.i("static url list size: %s", staticUrlList.size());


        // The list is cleared per run because the same job instance keeps the field.
        pendingUrls.clear();
        downloader.setMaxParallelDownloads(3);
        if (!downloadList.isEmpty()) {


            for (int i = 0; i < downloadList.size(); i++) {
                String path = downloadList.get(i).getImage_html_path();
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                File mFile = new File(dir + File.separator + fileName);

                // A duplicate path within this run is ignored, with no status change and no
                // progress event.
                if (!pendingUrls.contains(path)) {
                    // A file can exist here even after the first pass, e.g. when it finished
                    // between the two passes; the path then leaves staticUrlList, because no
                    // callback will do that for it.
                    if (mFile.exists()) {
                        Timber.w("%s --Exists  -->%s", fileName, path);
                        synchronized (staticUrlList) {
                            for (int j = 0; j < staticUrlList.size(); j++) {
                                try {
                                    if (downloadList.get(i).getImage_html_path().equals(staticUrlList.get(j).getImage_html_path())) {
                                        staticUrlList.remove(j);
                                        break;
                                    }
                                } catch (Exception ignore) {

                                }
                            }
                        }
                        AppController.get().getDatabase().downloadUrlDao().updateStatus(path, 2, String.valueOf(1));
                        // Several rows can share one path; each gets its own percentage because
                        // updateProgress counts by that row's screen id.
                        List<DownloadURL> downUrl = AppController.get().getDatabase().downloadUrlDao().getByPath(path);
                        for (int k = 0; k < downUrl.size(); k++) {
                            updateProgress(downUrl.get(k));
                            downloader.notifyProgress(fileName, downUrl.get(k), String.valueOf(downloadPercent));
                        }
                        continue;
                    } else {
                        Timber.i("%s -- Not Exists --> %s --> %s \n %s", fileName, path, mFile.exists(), mFile);
                        pendingUrls.add(path);

                        // pos is copied into an effectively final variable for use in the
                        // callbacks; downloadList is not changed after the dedupe step, so the
                        // index still points to the same row.
                        int pos = i;
                        // The returned task id is stored on the row below, after the download has
                        // been started.
                        int downloadTaskId = FileDownloader.download(path, dir.getAbsolutePath(), fileName)
                                .build()
                                .setProgressListener(DownloadJob::ignoreProgress)
                                .start(new DownloadListener() {

                                    @Override
                                    public void onError(DownloadError e, DownloadTask downloadTask) {
                                        Timber.w("pos: %d -->ERR_ID_%d --> %s", pos, downloadTask.getId(), downloadTask.getUrl());
                                        synchronized (staticUrlList) {
                                            for (int k = 0; k < staticUrlList.size(); k++) {
                                                try {
                                                    if (downloadList.get(pos).getImage_html_path().equals(staticUrlList.get(k).getImage_html_path())) {
                                                        staticUrlList.remove(downloadList.get(pos));
                                                        break;
                                                    }
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        }
                                        AppController.get().getDatabase().downloadUrlDao().updateStatus(path, 0, String.valueOf(1));
                                        List<DownloadURL> downUrl = AppController.get().getDatabase().downloadUrlDao().getByPath(path);
                                        for (int k = 0; k < downUrl.size(); k++) {
                                            updateProgress(downUrl.get(k));
                                            downloader.notifyProgress(fileName, downUrl.get(k), String.valueOf(downloadPercent));
                                        }
                                        // The whole job is requeued only when e.isServerError() is
                                        // false and the device is online.
                                        if (!e.isServerError() && ConnectivityReceiver.Companion.isConnected(appContext)) {
                                            enqueue();
                                        }
                                    }

                                    @Override
                                    public void onComplete(DownloadTask downloadTask) {
                                        Timber.i("pos: %d -->ID_%d --> %s", pos, downloadTask.getId(), downloadTask.getUrl());

                                        String p = path.substring(path.lastIndexOf('/') + 1);
                                        if (!p.endsWith("jpg") &&
                                                !p.endsWith("jpeg") &&
                                                !p.endsWith("png") &&
                                                !p.endsWith("gif") &&
                                                !p.endsWith("mp4") &&
                                                !p.endsWith("mkv") &&
                                                !p.endsWith("flv") &&
                                                !p.endsWith("3gp") &&
                                                !p.endsWith("zip") &&
                                                !p.endsWith("rar") &&
                                                !p.endsWith("html")) {
                                            return; // unsupported file type
                                        }


                                        //download complete
                                        String extension = p.substring(p.lastIndexOf(".") + 1);
                                        // Status is set before updateProgress runs, so the
                                        // completed count already includes this file, e.g. 4 of 8
                                        // gives 50.0 rather than 37.5.
                                        AppController.get().getDatabase().downloadUrlDao().updateStatus(path, 2, String.valueOf(1));
                                        synchronized (staticUrlList) {
                                            for (int k = 0; k < staticUrlList.size(); k++) {
                                                try {
                                                    if (downloadList.get(pos).getImage_html_path().equals(staticUrlList.get(k).getImage_html_path())) {
                                                        staticUrlList.remove(k);
                                                        break;
                                                    }
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        }
                                        List<DownloadURL> downUrl = AppController.get().getDatabase().downloadUrlDao().getByPath(path);
                                        for (int k = 0; k < downUrl.size(); k++) {
                                            updateProgress(downUrl.get(k));
                                            downloader.notifyProgress(p, downUrl.get(k), String.valueOf(downloadPercent));
                                        }
                                        if (extension.equalsIgnoreCase("zip")) {
                                            // Extraction runs on its own thread, off the download
                                            // callback. The folder is the name up to the first
                                            // '.', e.g. "menu.v2.zip" extracts to "menu". On a
                                            // ZipException the row goes back to status 0 and the
                                            // archive is deleted, so a later run fetches it again.
                                            Thread thread = new Thread() {
                                                @Override
                                                public void run() {
                                                    try {

                                                        ZipFile zipFile = new ZipFile(FileUtils.getDownloadDir(appContext).getPath() + File.separator + p);
                                                        zipFile.extractAll(FileUtils.getDownloadDir(appContext).getPath() + File.separator + p.substring(0, p.indexOf(".")));
                                                        FileUtils.deleteFile(FileUtils.getDownloadDir(appContext).getPath() + File.separator + p);
                                                    } catch (ZipException e) {
                                                        Timber.e(e, "Zip Exception");
                                                        AppController.get().getDatabase().downloadUrlDao().updateStatus(path, 0, String.valueOf(1));
                                                        FileUtils.deleteFile(FileUtils.getDownloadDir(appContext).getPath() + File.separator + p);
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            thread.start();
                                        }
                                    }
                                });

                        // Links the row to the task id returned by the download call.
                        AppController.get().getDatabase().downloadUrlDao().updateDownloadId(path, downloadTaskId);
                    }
                }
            }
            // Both exits report success, whether or not any download was started.
            return Result.SUCCESS;
        }

        return Result.SUCCESS;
    }

    @Override
    protected void onCancel() {
        Timber.i("onCancel");
        super.onCancel();
    }

    @Override
    protected void onReschedule(int newJobId) {
        Timber.i("onReschedule");
        super.onReschedule(newJobId);
    }

    /**
     * Progress events of a download are not used.
     *
     * @param progress progress event.
     */
    private static void ignoreProgress(DownloadProgress progress) {
    }

    /**
     * Sets the percentage from the completed and total counts for the row's screen, e.g. 3 of 8
     * gives 37.5. When the total is 0 the previous value stays, so the caller sends whatever was
     * last computed.
     */
    private void updateProgress(DownloadURL downloadURL) {
        int downloadCompleteCount = AppController.get().getDatabase().downloadUrlDao().getCompletedCount(downloadURL.getAccountDeviceScreensId());
        int totalUrlListSize = AppController.get().getDatabase().downloadUrlDao().getTotalCount(downloadURL.getAccountDeviceScreensId());
        if (totalUrlListSize > 0) {
            Timber.i("download complete count %s", downloadCompleteCount);
            Timber.i("total url list size %s", totalUrlListSize);
            Timber.i("screen id %s", downloadURL.getAccountDeviceScreensId());
            downloadPercent = (float) (downloadCompleteCount * 100) / (float) totalUrlListSize;
        }
    }

    /**
     * Only screens with a nonzero schedule id are reported. Counts are taken by screen id but rows
     * by schedule id, and every row of the schedule gets the same whole-number percentage.
     */
    private void checkScheduleProgress(ScreenModel screenModel) {
        Timber.i("screenModel schedule id %s", screenModel.getSchedule_id());
        if (screenModel.getSchedule_id() != 0) {

            int downloadCompleteCount = AppController.get().getDatabase().downloadUrlDao().getCompletedCount(String.valueOf(screenModel.getAccount_device_screens_id()));
            int totalUrlListSize = AppController.get().getDatabase().downloadUrlDao().getTotalCount(String.valueOf(screenModel.getAccount_device_screens_id()));

            if (totalUrlListSize > 0) {
                Timber.i("downloadComplete count %s", downloadCompleteCount);
                Timber.i("downloadCount count %s", totalUrlListSize);
                List<DownloadURL> downloadList = AppController.getInstance().getDatabase().downloadUrlDao().getByScheduleId(screenModel.getSchedule_id());

                for (int j = 0; j < downloadList.size(); j++) {

                    String path = downloadList.get(j).getImage_html_path();
                    String fileName = path.substring(path.lastIndexOf('/') + 1);

                    // Integer division truncates, e.g. 3 * 100 / 8 gives 37, while updateProgress
                    // gives 37.5 for the same counts.
                    int totalProgress = downloadCompleteCount * 100 / totalUrlListSize;

                    downloader.notifyProgress(fileName, downloadList.get(j), String.valueOf(totalProgress));
                }
            }
        }
    }

    /**
     * Schedules the download job.
     */
    public static synchronized void enqueue() {
        // The tag must match the one DownloadJobCreator handles. startNow asks for an immediate
        // run, and setUpdateCurrent(true) makes a pending request with the same tag get replaced
        // rather than added again.
        PersistableBundleCompat extras = new PersistableBundleCompat();

        new JobRequest.Builder("JOB_DOWNLOAD")
                .setExtras(extras)
                .startNow()
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
