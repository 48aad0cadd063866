package info.zalbebex.pro.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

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
        if (file.exists()) {
            file.delete();
        }
        request.setDestinationUri(Uri.fromFile(file));

        DownloadManager downloadManager = (DownloadManager) Utils.getApp().getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id is dropped, so this method cannot track completion.
        downloadManager.enqueue(request); // 添加一个下载任务
    }
}
