/*
 * Turns the download service's progress and completion broadcasts into calls on a
 * DownloadCallback. register attaches the receiver for both actions with RECEIVER_NOT_EXPORTED, so
 * only broadcasts sent from within the app can reach it. onReceive then routes each broadcast by
 * action to a handler that reads the extras the service put in and passes them on. Broadcasts
 * without a task id are logged but never reach the callback.
 */
package info.zalbebex.pro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * 漫画下载广播接收器
 * 接收下载服务发出的进度与完成广播，并转交给回调。
 */
public class ComicDownloadReceiver extends BroadcastReceiver {

    /**
     * May be null; both handlers then only log.
     */
    private DownloadCallback callback;
    /**
     * Guards against registering twice; it is set only after the system call returns, and nothing
     * in this class sets it back to false.
     */
    private boolean registered = false;

    public ComicDownloadReceiver(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Registers this receiver for the service's progress and complete broadcasts; only the first
     * call registers it.
     */
    public void register(Context context) {
        if (registered) return;
        IntentFilter filter = new IntentFilter(ComicDownloadService.ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(ComicDownloadService.ACTION_DOWNLOAD_COMPLETE);
        // ContextCompat applies the not-exported flag on the platform versions that support it, so
        // broadcasts for these action strings from other apps are not delivered here.
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        registered = true;
    }

    /**
     * 下载回调接口
     */
    public interface DownloadCallback {
        /**
         * 下载进度更新
         * @param taskId 任务ID
         * @param current 当前完成数
         * @param total 总数
         * @param chapterName 章节名
         */
        void onDownloadProgress(String taskId, int current, int total, String chapterName);

        /**
         * 下载完成
         * @param taskId 任务ID
         * @param successCount 成功数
         * @param failCount 失败数
         * @param saveDir 保存目录
         * @param chapterName 章节名
         */
        void onDownloadComplete(String taskId, int successCount, int failCount, 
                                  String saveDir, String chapterName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        String action = intent.getAction();
        if (action == null) return;

        // Any action other than the two service actions is ignored.
        switch (action) {
            case ComicDownloadService.ACTION_DOWNLOAD_PROGRESS:
                handleDownloadProgress(intent);
                break;

            case ComicDownloadService.ACTION_DOWNLOAD_COMPLETE:
                handleDownloadComplete(intent);
                break;
        }
    }

    private void handleDownloadProgress(Intent intent) {
        String taskId = intent.getStringExtra("task_id");
        // Missing counts default to 0, so a progress broadcast without extras reports 0/0.
        int current = intent.getIntExtra("current", 0);
        int total = intent.getIntExtra("total", 0);
        String chapterName = intent.getStringExtra("chapter_name");

        Log.d("ComicDownloadReceiver", "Download progress: " + taskId + " - " + current + "/" + total);

        // A null task id drops the event after logging; a null chapter name is passed through as
        // is.
        if (callback != null && taskId != null) {
            callback.onDownloadProgress(taskId, current, total, chapterName);
        }
    }

    private void handleDownloadComplete(Intent intent) {
        String taskId = intent.getStringExtra("task_id");
        // Keys must match those put in by ComicDownloadService.broadcastComplete; missing counts
        // read as 0, and save_dir may be null.
        int successCount = intent.getIntExtra("success_count", 0);
        int failCount = intent.getIntExtra("fail_count", 0);
        String saveDir = intent.getStringExtra("save_dir");
        String chapterName = intent.getStringExtra("chapter_name");

        Log.d("ComicDownloadReceiver", "Download complete: " + taskId + " - success:" + successCount + " fail:" + failCount);

        if (callback != null && taskId != null) {
            callback.onDownloadComplete(taskId, successCount, failCount, saveDir, chapterName);
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
