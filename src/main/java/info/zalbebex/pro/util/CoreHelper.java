package info.zalbebex.pro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a video to another app on the device.
 */
public final class CoreHelper {

    private CoreHelper() {
    }

    /**
     * Opens url in a video player app, through the system chooser when chooser is set. When no
     * app takes it, failMsg is shown and false returned.
     */
    public static Boolean play(String url, boolean chooser, String failMsg) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        if (chooser) {
            intent = Intent.createChooser(intent, null);
        }
        Context context = Utils.getCurrentContext();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastComponent.showError(failMsg);
            return false;
        }
    }
}
