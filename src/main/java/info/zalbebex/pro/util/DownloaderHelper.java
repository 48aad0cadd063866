package info.zalbebex.pro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.ui.activity.ComicDownloadActivity;

/**
 * Opens the download manager: the separate downloader app when it is installed, else the app's
 * own download screen.
 */
public final class DownloaderHelper {

    /** Package of the downloader app whose presence MainActivity records in Api. */
    private static final String DOWNLOADER_PACKAGE = "info.sampledev.superdownload";

    private DownloaderHelper() {
    }

    public static void openDownloader(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = Api.superDownloadInstalled
                ? context.getPackageManager().getLaunchIntentForPackage(DOWNLOADER_PACKAGE) : null;
        if (intent == null) {
            intent = new Intent(context, ComicDownloadActivity.class);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
