/*
 * Tracks comic chapter downloads that ComicDownloadService carries out. Each start, pause, resume
 * or stop sends an action intent with the chapter link as task id and updates the matching
 * DownloadInfo entry. A ComicDownloadReceiver registered by init() reports progress and completion
 * back, and completion moves the entry from the active map to the finished list. init() must run
 * before any command, because each command returns early while there is no application context.
 */
package info.zalbebex.pro.util;

import android.content.Context;
import android.content.Intent;

import com.privenix.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComicDownloadManager implements ComicDownloadReceiver.DownloadCallback {

    private static ComicDownloadManager instance;
    /**
     * The application context from init(). While it is null, every download command returns
     * without sending anything.
     */
    private Context appContext;
    /**
     * Keyed by task id, which startDownload sets to the chapter link. Entries leave this map on
     * stop or on completion.
     */
    private final Map<String, DownloadInfo> activeTasks = new HashMap<>();
    /**
     * Finished entries in the order they completed. getFinishedTasks hands out a copy of this
     * list.
     */
    private final List<DownloadInfo> finishedTasks = new ArrayList<>();
    /**
     * Maps the EncryptUtils form of a task id to its comic id. registerTaskId fills it and
     * clearTaskIds empties it.
     */
    private final Map<String, String> encryptedIds = new ConcurrentHashMap<>();

    private ComicDownloadManager() {
    }

    public static ComicDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ComicDownloadManager.class) {
                if (instance == null) {
                    instance = new ComicDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * The first init on an application registers a receiver there that hands this manager every
     * task's progress and end, whether or not the download screen is open.
     */
    public void init(Context context) {
        Context app = context.getApplicationContext();
        // Comparing with the stored context registers at most one receiver per application
        // context, so repeated init calls do not duplicate callbacks.
        if (app != appContext) {
            new ComicDownloadReceiver(this).register(app);
        }
        this.appContext = app;
    }

    @Override
    public void onDownloadProgress(String taskId, int current, int total, String chapterName) {
        // Progress for a task that was not started through startDownload, or was already stopped
        // or completed, is dropped.
        DownloadInfo info = activeTasks.get(taskId);
        if (info != null) {
            info.progress = current;
            info.totalCount = total;
        }
    }

    @Override
    public void onDownloadComplete(String taskId, int successCount, int failCount, String saveDir, String chapterName) {
        // The total is successes plus failures. For example, 18 saved pages and 2 failed pages are
        // recorded as 18 of 20.
        completeTask(taskId, successCount, successCount + failCount, saveDir, chapterName);
    }

    public List<DownloadInfo> getActiveTasks() {
        // Returns a snapshot list, so callers can iterate it while callbacks keep changing the
        // map.
        return new java.util.ArrayList<>(activeTasks.values());
    }

    public List<DownloadInfo> getFinishedTasks() {
        return new java.util.ArrayList<>(finishedTasks);
    }

    public void registerTaskId(String taskId, String comicId) {
        String encrypted = EncryptUtils.encrypt(taskId);
        encryptedIds.put(encrypted, comicId);
    }

    /**
     * Starts downloading one chapter's page images through ComicDownloadService and lists it as an
     * active task under its chapter link.
     */
    public void startDownload(String comicTitle, String chapterName, String chapterLink, List<String> imageUrls) {
        if (appContext == null || chapterLink == null) return;
        Intent intent = new Intent(appContext, ComicDownloadService.class);
        intent.setAction("info.zalbebex.pro.action.START_DOWNLOAD");
        intent.putExtra("task_id", chapterLink);
        intent.putExtra("comic_title", comicTitle);
        intent.putExtra("chapter_name", chapterName);
        // imageUrls must be non-null. It is copied into an ArrayList for the extra, and its size
        // becomes the initial totalCount.
        intent.putStringArrayListExtra("image_urls", new ArrayList<>(imageUrls));
        appContext.startService(intent);

        DownloadInfo info = new DownloadInfo();
        info.comicId = chapterLink;
        info.title = comicTitle + " " + chapterName;
        info.url = chapterLink;
        info.totalCount = imageUrls.size();
        // A second start for the same link replaces the earlier entry, so progress begins again
        // from zero.
        activeTasks.put(chapterLink, info);
    }

    public void pauseDownload(String taskId) {
        if (appContext == null || taskId == null) return;
        Intent intent = new Intent(appContext, ComicDownloadService.class);
        intent.setAction("info.zalbebex.pro.action.PAUSE_DOWNLOAD");
        intent.putExtra("task_id", taskId);
        appContext.startService(intent);

        DownloadInfo info = activeTasks.get(taskId);
        if (info != null) {
            // The paused flag is set locally right after the intent is sent, without waiting for
            // the service to confirm.
            info.paused = true;
        }
        LogUtils.log("ComicDownloadManager", "Download paused, taskId: " + taskId);
    }

    public void resumeDownload(String taskId) {
        if (appContext == null || taskId == null) return;
        Intent intent = new Intent(appContext, ComicDownloadService.class);
        intent.setAction("info.zalbebex.pro.action.RESUME_DOWNLOAD");
        intent.putExtra("task_id", taskId);
        appContext.startService(intent);

        DownloadInfo info = activeTasks.get(taskId);
        if (info != null) {
            info.paused = false;
        }
        LogUtils.log("ComicDownloadManager", "Download resumed, taskId: " + taskId);
    }

    public void stopDownload(String taskId) {
        if (appContext == null || taskId == null) return;
        Intent intent = new Intent(appContext, ComicDownloadService.class);
        intent.setAction("info.zalbebex.pro.action.STOP_DOWNLOAD");
        intent.putExtra("task_id", taskId);
        appContext.startService(intent);
        // The entry is dropped at once, so it reaches neither list even if a completion arrives
        // later.
        activeTasks.remove(taskId);
        LogUtils.log("ComicDownloadManager", "Download stopped, taskId: " + taskId);
    }

    public void completeTask(String taskId, int count, int total, String path, String coverUrl) {
        // remove returns null for an unknown or already finished id, so a repeated completion adds
        // nothing to the finished list.
        DownloadInfo info = activeTasks.remove(taskId);
        if (info != null) {
            info.completed = true;
            info.completedCount = count;
            info.completedTotal = total;
            info.filePath = path;
            finishedTasks.add(info);
        }
    }

    public void clearTaskIds() {
        encryptedIds.clear();
    }

    /**
     * A mutable record shared by reference: the map, the finished list, the copies returned by the
     * getters and the callbacks all see the same object.
     */
    public static class DownloadInfo {
        public String comicId;
        public String title;
        public String url;
        public int progress;
        public int totalCount;
        public boolean paused;
        public boolean completed;
        public int completedCount;
        public int completedTotal;
        public String filePath;
        public long fileSize;
    }
}
