/*
 * Builds and launches package installer intents for an APK given as a Uri, a File or a path. On
 * API 24 and newer, a File is shared through the app's FileProvider and the intent grants read
 * access to the Uri. Older releases use a plain file Uri. Each install call returns silently when
 * no intent could be built. isAppInstalled asks the PackageManager whether a package name
 * resolves.
 */
package info.zalbebex.pro.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;

public class ApkUtils {

    public static Intent createInstallIntent(Uri uri) {
        if(uri == null) return null;
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any existing flags, so the new-task flag has to be added after it,
            // as the next step does.
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // NEW_TASK is required because the install methods start this intent from the application
        // context rather than from an activity.
        return install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent createInstallIntentForFile(File file) {
        if(!FileUtils.isFileExists(file)) return null;
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            String packageName = Utils.getApp().getPackageName();
            // The authority is the package name plus ".fileprovider" and has to match the
            // FileProvider the app declares. getUriForFile throws IllegalArgumentException for a
            // file outside that provider's configured paths.
            String authority = packageName + ".fileprovider";
            uri = FileProvider.getUriForFile(Utils.getApp(), authority, file);
        }
        return createInstallIntent(uri);
    }

    public static void installFromUri(Uri uri) {
        Intent intent = createInstallIntent(uri);
        if(intent == null) return;
        Utils.getApp().startActivity(intent);
    }

    public static void installFile(File file) {
        Intent intent = createInstallIntentForFile(file);
        if(intent == null) return;
        Utils.getApp().startActivity(intent);
    }

    public static void installFromPath(String filePath) {
        File file = FileUtils.getFileByPath(filePath);
        installFile(file);
    }

    public static boolean isAppInstalled(@NonNull String packageName) {
        PackageManager packageManager = Utils.getApp().getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
