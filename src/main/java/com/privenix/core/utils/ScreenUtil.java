package com.privenix.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.privenix.core.Core;

/**
 * Screen size in pixels, from the application's current display metrics.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    private static DisplayMetrics metrics() {
        return Core.getContext().getResources().getDisplayMetrics();
    }
}
