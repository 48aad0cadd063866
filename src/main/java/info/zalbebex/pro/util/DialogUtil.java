package info.zalbebex.pro.util;

import android.app.Dialog;

/**
 * Dismisses dialogs that may be null or not showing.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    public static void dismiss(Dialog... dialogs) {
        if (dialogs == null) {
            return;
        }
        for (Dialog dialog : dialogs) {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // The window may already be gone with its activity.
                e.printStackTrace();
            }
        }
    }
}
