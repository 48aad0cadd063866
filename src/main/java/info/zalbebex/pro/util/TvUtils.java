/*
 * Reports whether the UI mode manager, read through the application from Utils, says the device is
 * in television mode.
 */
package info.zalbebex.pro.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class TvUtils {

    public static boolean isTvMode() {
        UiModeManager uiModeManager = (UiModeManager) Utils.getApp().getSystemService(Context.UI_MODE_SERVICE);
        int uiMode = uiModeManager.getCurrentModeType();
        return uiMode == Configuration.UI_MODE_TYPE_TELEVISION; // 电视模式
    }
}
