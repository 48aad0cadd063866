/*
 * Static helpers for the floating window code. Screen width and height are read from the default
 * display into one shared Point. The overlay permission check treats releases before API 23 as
 * always granted. inflateView inflates a layout resource without a parent.
 */
package info.zalbebex.pro.ui.view.floatUtil;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class Util {
    /**
     * Size is read again on every call, so a rotation since the last call is seen.
     */
    static int getScreenWidth(Context context) {
        if (null == screenSize) {
            screenSize = new Point();
        }
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
        return screenSize.x;
    }

    /**
     * Refills the same shared Point as getScreenWidth before reading its y value.
     */
    static int getScreenHeight(Context context) {
        if (null == screenSize) {
            screenSize = new Point();
        }
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
        return screenSize.y;
    }

    /**
     * 判断是否拥有悬浮窗权限
     */
    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    static View inflateView(Context context, int resource){
        // With a null root, the inflated view has no parent, and the layout attributes of its root
        // element are not turned into layout params.
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
    }

    // 用于缓存屏幕的大小（高度和宽度有 x，y 来表示）
    private static Point screenSize;
}
