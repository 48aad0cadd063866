/*
 * Shows styled error, info, warning and success toasts through the Toaster library, which init
 * sets up with the Application. The show methods return without showing anything when called off
 * the main thread, rather than posting to it. Most then pick a layout and pass it to showToast,
 * which takes position and duration from the isLong flag and falls back to a plain Android Toast
 * if Toaster throws.
 */
package info.zalbebex.pro.util;

import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.CustomToastStyle;
import com.privenix.core.Core;

import info.zalbebex.pro.R;

public class ToastComponent {

    /**
     * Only code 0 leads to a toast, and only on the main thread; every other code does nothing.
     */
    public static void showErrorForCode(int code, String msg) {
        switch (code) {
            case 0: {
                if (!isMainThread()) return;
                showErrorToast(msg, false);
                break;
            }
        }
    }

    public static void showError(String msg) {
        showErrorToast(msg, false);
    }

    public static void showErrorToast(String msg, boolean isLong) {
        if (!isMainThread()) return;
        showToast(msg, R.layout.toast_error, isLong);
    }

    public static void showInfo(String msg) {
        showInfoToast(msg, false);
    }

    public static void init(Application mApplication) {
        Toaster.init(mApplication);
    }

    /**
     * Compares the caller's Looper with the main one; a thread with no Looper gets null from
     * myLooper and so counts as not main.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void showInfoToast(String msg, boolean isLong) {
        if (!isMainThread()) return;
        showToast(msg, R.layout.toast_info, isLong);
    }

    public static void showInfoMessage(String msg) {
        showInfoMessageToast(msg, false);
    }

    public static void showInfoMessageToast(String msg, boolean isLong) {
        if (!isMainThread()) return;
        showToast(msg, R.layout.toast_info, isLong);
    }

    public static void showSuccess(String msg) {
        showSuccessToast(msg, false);
    }

    /**
     * A long success message switches to the big layout as well as to the centered long style.
     */
    public static void showSuccessToast(String msg, boolean isLong) {
        if (!isMainThread()) return;
        showToast(msg, isLong ? R.layout.toast_success_big : R.layout.toast_success, isLong);
    }

    /**
     * Pinned to the top with a 150 offset and always short; unlike showToast it has no
     * empty-message check and no exception fallback.
     */
    public static void showSuccessSmall(String msg) {
        if (!isMainThread()) return;
        ToastParams params = new ToastParams();
        params.text = msg;
        params.style = new CustomToastStyle(R.layout.toast_success_small, Gravity.TOP, 0, 150);
        params.duration = Toast.LENGTH_SHORT;
        Toaster.show(params);
    }

    /**
     * Messages that EmptyUtil reports as empty return silently. Long means centered and
     * LENGTH_LONG; short means bottom with a 150 y offset and LENGTH_SHORT. If Toaster throws, a
     * plain system Toast shows the same text without the layout; the 1 and 0 match
     * Toast.LENGTH_LONG and LENGTH_SHORT.
     */
    private static void showToast(String msg, int layout, boolean isLong) {
        try {
            if (EmptyUtil.isEmpty(msg)) {
                return;
            }
            ToastParams params = new ToastParams();
            params.text = msg;
            if (isLong) {
                params.style = new CustomToastStyle(layout, Gravity.CENTER, 0, 0);
                params.duration = Toast.LENGTH_LONG;
            } else {
                params.style = new CustomToastStyle(layout, Gravity.BOTTOM, 0, 150);
                params.duration = Toast.LENGTH_SHORT;
            }
            Toaster.show(params);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Core.getContext(), msg, isLong ? 1 : 0).show();
        }
    }

    public static void showWarn(String msg) {
        showWarnToast(msg, false);
    }

    public static void showWarnToast(String msg, boolean isLong) {
        if (!isMainThread()) return;
        showToast(msg, R.layout.toast_warn, isLong);
    }

}
