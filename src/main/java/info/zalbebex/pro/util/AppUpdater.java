/*
 * Downloads an update APK with the system DownloadManager into the public Downloads folder,
 * replacing any earlier file of the same name. It starts the installer once that particular
 * download finishes. The completion receiver is registered on the application context and
 * unregisters itself after its first matching broadcast.
 */
package info.zalbebex.pro.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

public class AppUpdater {

    public static void downloadApk(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));//创建请求

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//下载中及完成后都显示通知
        request.setTitle("次元库");
        request.setDescription("下载中, 请稍后~");

        // 设置下载的路径
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "new.apk");
        // The old file of the same name is deleted first, so that the path later handed to the
        // installer refers to this download.
        if (file.exists()) {
            file.delete();
        }
        request.setDestinationUri(Uri.fromFile(file));

        DownloadManager downloadManager = (DownloadManager) Utils.getApp().getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request); // 添加一个下载任务
        // When DownloadManager reports this download complete, the APK is handed to the installer.
        ContextCompat.registerReceiver(Utils.getApp(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // DOWNLOAD_COMPLETE is broadcast for every download, so broadcasts for other ids
                // are ignored. A missing extra yields -1, which never matches the id that enqueue
                // returned.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                context.unregisterReceiver(this);
                ApkUtils.installFile(file);
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
    }
}
