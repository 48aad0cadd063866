package info.zalbebex.pro.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * File downloads through the system download manager.
 */
public final class DownloadUtils {

    private DownloadUtils() {
    }

    /**
     * Queues url for download into the public Downloads folder, named after the last part of its
     * path; the system shows the progress and the finished file in its notification. An empty
     * url does nothing.
     */
    public static void download(String url) {
        if (EmptyUtil.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        if (EmptyUtil.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(name);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        DownloadManager downloadManager = (DownloadManager) Utils.getApp().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
