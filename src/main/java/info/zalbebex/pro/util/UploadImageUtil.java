package info.zalbebex.pro.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Picks a picture from the gallery and hands out files for the cropped result.
 */
public final class UploadImageUtil {

    /** Request code of the gallery pick; the result comes back to onActivityResult under it. */
    public static final int REQUEST_PICK_IMAGE = 1001;

    private UploadImageUtil() {
    }

    public static void pickImage(Activity activity) {
        activity.startActivityForResult(pickIntent(), REQUEST_PICK_IMAGE);
    }

    public static void pickImage(Fragment fragment) {
        fragment.startActivityForResult(pickIntent(), REQUEST_PICK_IMAGE);
    }

    private static Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * file:// URI of fileName in the app's picture folder; used as the output of a crop, which
     * overwrites an older file of that name.
     */
    public static Uri createImageUri(Context context, String fileName) {
        File dir = context.getExternalFilesDir("images");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return Uri.fromFile(new File(dir, fileName));
    }

    /**
     * Path on disk of a file:// URI, or of a content:// URI the media store knows; null otherwise.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
