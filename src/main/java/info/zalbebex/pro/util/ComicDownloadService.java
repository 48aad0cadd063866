/*
 * Downloads the page images of comic chapters to local storage as a foreground service, driven by
 * action intents. A start request maps a DownloadTask by its id and runs it on a two-thread pool.
 * Each run queues one job per page on a four-thread pool and waits on a CountDownLatch until every
 * page job counts down. Page jobs fetch through Glide, copy the file into the chapter folder and
 * broadcast progress. Pause, resume and stop flip the paused flag or replace or remove the map
 * entry, which page jobs check before working. The service stops itself once the map is empty.
 */
package info.zalbebex.pro.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.ui.activity.ComicsReadActivity;
import info.zalbebex.pro.util.glide.MwaiGlideUrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 漫画下载服务（前台 Service）
 * 使用方式：
 * 1. startService(intent.setAction("info.zalbebex.pro.action.START_DOWNLOAD"))
 * 2. startService(intent.setAction("info.zalbebex.pro.action.PAUSE_DOWNLOAD"))
 * 3. startService(intent.setAction("info.zalbebex.pro.action.RESUME_DOWNLOAD"))
 * 4. startService(intent.setAction("info.zalbebex.pro.action.STOP_DOWNLOAD"))
 */
public class ComicDownloadService extends Service {

    // 广播：下载进度更新
    public static final String ACTION_DOWNLOAD_PROGRESS = "info.zalbebex.pro.action.DOWNLOAD_PROGRESS";
    // 广播：下载完成
    public static final String ACTION_DOWNLOAD_COMPLETE = "info.zalbebex.pro.action.DOWNLOAD_COMPLETE";

    // 通知渠道 ID
    private static final String CHANNEL_ID = "comic_download_channel";
    /**
     * Shared by the foreground notification and every progress update, so all tasks show in one
     * notification that the latest update overwrites.
     */
    private static final int NOTIFICATION_ID = 1001;

    // 线程池
    private ExecutorService taskExecutor;
    /**
     * Four threads in total are shared by all chapters, so two running chapters draw page slots
     * from the same pool.
     */
    private ExecutorService downloadExecutor;

    // 下载任务管理
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    /**
     * One chapter run. Resume builds a fresh instance under the same id, and page jobs compare
     * identity with the map entry, so an instance that is no longer mapped does no more work.
     */
    static class DownloadTask {
        String taskId;
        String comicTitle;
        String chapterName;
        List<String> imageUrls;
        /**
         * successCount and failCount are filled in only when a run completes, just before the
         * completion broadcast.
         */
        int successCount;
        int failCount;
        boolean finished;
        boolean paused;
        /**
         * Written by startChapterDownload on a pool thread before page jobs are queued, and read
         * by resumeTask on another thread, which waits on it before starting the replacement run.
         */
        volatile CountDownLatch latch;

        DownloadTask(String taskId, String comicTitle, String chapterName, List<String> imageUrls) {
            this.taskId = taskId;
            this.comicTitle = comicTitle;
            this.chapterName = chapterName;
            this.imageUrls = imageUrls;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        // 主任务调度线程池：控制多少个章节同时下载
        taskExecutor = Executors.newFixedThreadPool(2);
        // 单个下载线程池：单个章节内的并发下载
        downloadExecutor = Executors.newFixedThreadPool(4);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returning START_STICKY below lets the system restart the service after it is killed, and
        // such a restart delivers a null intent, which is ignored here.
        if (intent == null) return START_NOT_STICKY;

        String action = intent.getAction();
        if (action == null) return START_NOT_STICKY;

        switch (action) {
            case "info.zalbebex.pro.action.START_DOWNLOAD":
                startTask(intent);
                break;
            case "info.zalbebex.pro.action.PAUSE_DOWNLOAD":
                pauseTask(intent);
                break;
            case "info.zalbebex.pro.action.RESUME_DOWNLOAD":
                resumeTask(intent);
                break;
            case "info.zalbebex.pro.action.STOP_DOWNLOAD":
                stopTask(intent);
                break;
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskExecutor != null) {
            // shutdownNow interrupts running jobs, which also wakes a chapter run blocked in
            // latch.await.
            taskExecutor.shutdownNow();
        }
        if (downloadExecutor != null) {
            downloadExecutor.shutdownNow();
        }
    }

    private void startTask(Intent intent) {
        String taskId = intent.getStringExtra("task_id");
        String comicTitle = intent.getStringExtra("comic_title");
        String chapterName = intent.getStringExtra("chapter_name");
        ArrayList<String> imageUrls = intent.getStringArrayListExtra("image_urls");

        // A task with no pages is rejected before anything is mapped or the service is moved to
        // the foreground.
        if (taskId == null || imageUrls == null || imageUrls.isEmpty()) {
            return;
        }

        DownloadTask task = new DownloadTask(taskId, comicTitle, chapterName, imageUrls);
        // A second start with the same id replaces the mapped task; page jobs of the earlier
        // instance then see a different entry and skip their pages.
        tasks.put(taskId, task);

        // 提交到任务调度线程池
        taskExecutor.execute(() -> startChapterDownload(task));

        // 启动前台 Service
        startForeground(NOTIFICATION_ID, buildProgressNotification(comicTitle, chapterName, 0, imageUrls.size()));
    }

    private void pauseTask(Intent intent) {
        String taskId = intent.getStringExtra("task_id");
        DownloadTask task = tasks.get(taskId);
        if (task != null) {
            // Only the flag changes. Page jobs that have not started return early, jobs already
            // downloading finish, and the run still ends when the latch reaches zero. It then
            // sends no completion and leaves the task mapped so it can be resumed.
            task.paused = true;
        }
    }

    private void resumeTask(Intent intent) {
        String taskId = intent.getStringExtra("task_id");
        DownloadTask task = tasks.get(taskId);
        if (task != null) {
            task.paused = false;
            // The replacement keeps the same id, title, chapter and URL list; pages already on
            // disk are counted as successes without being downloaded again.
            DownloadTask resumed = new DownloadTask(taskId, task.comicTitle, task.chapterName, task.imageUrls);
            tasks.put(taskId, resumed);
            // The old run's latch is captured before the handoff, so the new run starts only after
            // every page job of the old run has counted down and the two runs never write the same
            // files at once. The waiting job holds one of the two task threads meanwhile.
            CountDownLatch previous = task.latch;
            taskExecutor.execute(() -> {
                if (previous != null) {
                    try {
                        previous.await();
                    } catch (InterruptedException e) {
                        // An interrupt while waiting, such as from shutdownNow, abandons the
                        // resumed run.
                        return;
                    }
                }
                resumeChapterDownload(resumed);
            });
        }
    }

    private void stopTask(Intent intent) {
        String taskId = intent.getStringExtra("task_id");
        if (taskId != null) {
            // Page jobs of the removed task find no mapping and skip their pages; the run's latch
            // still drains, and no completion is broadcast.
            tasks.remove(taskId);
        }
        // This check also runs when taskId is null, so a stop without an id still ends the service
        // if nothing is mapped.
        if (tasks.isEmpty()) {
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * 开始下载章节
     */
    private void startChapterDownload(DownloadTask task) {
        // comicTitle and chapterName must be non-null here, since getChapterDir calls replaceAll
        // on both.
        String saveDir = getChapterDir(task.comicTitle, task.chapterName);
        // The chapter folder must exist before the pages are written into it.
        new File(saveDir).mkdirs();
        List<String> urls = task.imageUrls;
        int total = urls.size();

        AtomicInteger successCount = new AtomicInteger(0);
        AtomicInteger failCount = new AtomicInteger(0);
        AtomicInteger currentCount = new AtomicInteger(0);

        // The count equals the number of pages, and each page job counts down once in its finally
        // block, so the wait below ends even when pages are skipped or fail.
        CountDownLatch latch = new CountDownLatch(total);
        // Published before any page job is queued, so resumeTask can wait on this run.
        task.latch = latch;

        // 并发下载图片
        for (int i = 0; i < urls.size(); i++) {
            downloadExecutor.execute(new DownloadRunnable(this, task, i, urls.get(i), saveDir,
                    successCount, failCount, currentCount, total, latch));
        }

        try {
            // 等待所有图片下载完成
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 任务已停止或已暂停时不广播完成事件
        DownloadTask finalTask = tasks.get(task.taskId);
        // The completion broadcast is sent only if this run's task is still in the map and not paused.
        if (finalTask == task && !finalTask.paused) {
            finalTask.finished = true;
            finalTask.successCount = successCount.get();
            finalTask.failCount = failCount.get();
            broadcastComplete(finalTask);
            // The two-argument remove drops the entry only if it still maps to this task, so a
            // replacement mapped by a concurrent start or resume stays in place.
            tasks.remove(task.taskId, task);
        }

        // 检查是否所有任务都完成
        if (tasks.isEmpty()) {
            // Also reached after a paused run ends; the paused task is still mapped, so the
            // service keeps running.
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Downloads page index of task to saveDir (one DownloadRunnable per page, run on the download
     * executor); counts the outcome and always counts down the latch.
     */
    static void dispatchPageDownload(ComicDownloadService service, DownloadTask task, int index, String url,
                                     String saveDir, AtomicInteger successCount, AtomicInteger failCount,
                                     AtomicInteger currentCount, int total, CountDownLatch latch) {
        try {
            // 任务已停止或已暂停时跳过
            DownloadTask activeTask = service.tasks.get(task.taskId);
            // Identity comparison: a stopped task (no mapping) and a replaced one (a different
            // instance) both skip, as does a paused one; the finally block still counts down.
            if (activeTask != task || activeTask.paused) return;

            // Pages are numbered from 1 with three digits, followed by EncryptUtils.encrypt of the
            // URL, so index 0 gives 001_… and index 11 gives 012_…, which keeps the files sorted
            // in page order.
            String fileName = String.format("%03d_%s.jpg", index + 1, EncryptUtils.encrypt(url));
            String savePath = saveDir + File.separator + fileName;

            File saveFile = new File(savePath);
            // A non-empty file from an earlier run counts as a success with no network fetch and
            // no second registration.
            if (saveFile.exists() && saveFile.length() > 0) {
                successCount.incrementAndGet();
            } else {
                boolean success = service.downloadImage(url, saveFile);
                if (success) {
                    successCount.incrementAndGet();
                    // 记录图片对应的本地文件
                    ComicDownloadManager.getInstance(service.getApplicationContext())
                            .registerTaskId(url, saveFile.getAbsolutePath());
                } else {
                    failCount.incrementAndGet();
                }
            }

            // Progress counts finished pages, whether they succeeded or failed; pages skipped
            // above are never counted, so a paused run's last progress stays below total.
            int current = currentCount.incrementAndGet();
            service.broadcastProgress(task, current, total);

        } finally {
            latch.countDown();
        }
    }

    private void resumeChapterDownload(DownloadTask task) {
        startChapterDownload(task);
    }

    private boolean downloadImage(String url, File saveFile) {
        try {
            // 1. 确定 GlideUrl
            GlideUrl glideUrl;
            // URLs on the image host are split into origin and path for MwaiGlideUrl; any other
            // URL gets the image host as Referer and a fixed mobile User-Agent.
            if (url.contains(Api.IMAGE_HOST)) {
                String origin = HttpParamUtil.getOrigin(url);
                String path = url.replace(origin, "");
                glideUrl = new MwaiGlideUrl(origin, path);
            } else {
                glideUrl = new GlideUrl(url, 
                    new LazyHeaders.Builder()
                        .addHeader("Referer", Api.IMAGE_HOST)
                        .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 10)")
                        .build());
            }

            // 2. 使用 Glide 同步下载到本地（利用其磁盘缓存）
            Future<File> future = Glide.with(getApplicationContext())
                .downloadOnly()
                .load(glideUrl)
                .submit();

            // Blocks this download thread until Glide has the file in its disk cache; any failure,
            // including one thrown from get, lands in the catch and returns false.
            File cachedFile = future.get(); // 等待 Glide 下载完成
            
            if (cachedFile != null && cachedFile.exists()) {
                // 3. 拷贝缓存文件到目标路径
                return copyFile(cachedFile, saveFile);
            }
        } catch (Exception e) {
            LogUtils.log("ComicDownloadService", "Glide download failed: " + url + " error:" + e.getMessage());
        }

        return false;
    }

    private boolean copyFile(File src, File dst) {
        try (InputStream is = new FileInputStream(src);
             FileOutputStream os = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of stream, and the > 0 test ends the loop there.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private String getChapterDir(String comicTitle, String chapterName) {
        // The root and comic folders are created here but the chapter folder is not;
        // startChapterDownload creates that one.
        String downloadRoot = Api.DOWNLOAD_ROOT + File.separator + "Comics";
        File rootDir = new File(downloadRoot);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        // Characters not allowed in file names become underscores; for example, the title A/B: 1
        // becomes A_B_ 1.
        String safeTitle = comicTitle.replaceAll("[\\\\/:*?\"<>|]", "_");
        String safeChapter = chapterName.replaceAll("[\\\\/:*?\"<>|]", "_");

        File comicDir = new File(rootDir, safeTitle);
        if (!comicDir.exists()) {
            comicDir.mkdirs();
        }

        return comicDir.getAbsolutePath() + File.separator + safeChapter;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 on; on older versions the channel id passed
        // to the builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.app_name) + " 下载",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("漫画下载进度通知");
            channel.setShowBadge(false);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    private Notification buildProgressNotification(String comicTitle, String chapterName, int current, int total) {
        // Tapping the notification opens ComicsReadActivity; recent Android versions require an
        // explicit mutability flag such as FLAG_IMMUTABLE on a PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0,
                new Intent(this, ComicsReadActivity.class),
                PendingIntent.FLAG_IMMUTABLE
        );

        String content = current + "/" + total + " 张图片";

        // The progress bar is determinate with total as its maximum, and setOngoing keeps the
        // notification from being swiped away while downloads run.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(comicTitle)
                .setContentText(chapterName + " - " + content)
                .setSmallIcon(R.mipmap.logo6)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setProgress(total, current, false)
                .build();
    }

    private void updateNotification(String comicTitle, String chapterName, int current, int total) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // Reposting under NOTIFICATION_ID replaces the content of the foreground notification
            // in place.
            manager.notify(NOTIFICATION_ID, buildProgressNotification(comicTitle, chapterName, current, total));
        }
    }

    private void broadcastProgress(DownloadTask task, int current, int total) {
        Intent intent = new Intent(ACTION_DOWNLOAD_PROGRESS);
        intent.putExtra("task_id", task.taskId);
        intent.putExtra("current", current);
        intent.putExtra("total", total);
        intent.putExtra("chapter_name", task.chapterName);
        // Called from the page threads after each finished page, so the notification is rebuilt
        // once per page.
        sendBroadcast(intent);

        updateNotification(task.comicTitle, task.chapterName, current, total);
    }

    private void broadcastComplete(DownloadTask task) {
        Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
        intent.putExtra("task_id", task.taskId);
        intent.putExtra("success_count", task.successCount);
        intent.putExtra("fail_count", task.failCount);
        // The save directory is recomputed from the title and chapter, which gives the same path
        // the page jobs wrote to.
        intent.putExtra("save_dir", getChapterDir(task.comicTitle, task.chapterName));
        intent.putExtra("chapter_name", task.chapterName);
        sendBroadcast(intent);
    }
}
