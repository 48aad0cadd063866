package info.zalbebex.pro.ui.view.floatUtil;

import android.content.Context;
import android.view.WindowManager;

/**
 * Floating window for Android 7.1 and lower: a toast-type window, which needs no overlay
 * permission there.
 */
class FloatToast extends FloatPhone {

    FloatToast(Context context) {
        super(context, WindowManager.LayoutParams.TYPE_TOAST, false);
    }
}
