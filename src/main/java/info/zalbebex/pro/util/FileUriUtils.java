package info.zalbebex.pro.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// URIs for the app's files, shared with other apps through the FileProvider
 * "<package>.fileprovider" (paths in res/xml/provider_paths).
 */
public final class FileUriUtils {

    private FileUriUtils() {
    }

    /**
     * The type names what the file holds (e.g. "image/*"); a FileProvider URI is the same for any
     * type, so it is not needed to build the URI.
     */
    public static Uri getUriForFile(Context context, String type, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
