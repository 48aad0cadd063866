package info.zalbebex.pro.util;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen size and orientation of the app's current configuration.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Width in px of the screen in its current orientation.
     */
    public static int getScreenWidth() {
        DisplayMetrics metrics = Utils.getContext().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Height in px of the screen in its current orientation.
     */
    public static int getScreenHeight() {
        DisplayMetrics metrics = Utils.getContext().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static boolean isPortrait() {
        return Utils.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape() {
        return Utils.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Tablet-sized screens: the large or xlarge size class (at least about 600dp wide).
     */
    public static boolean isTablet() {
        return (Utils.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
