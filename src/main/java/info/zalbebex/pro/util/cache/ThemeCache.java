/*
 * Stores theme settings in the default preferences and turns them into Android style and color
 * resource ids. Every getter resolves the palette through getThemeIndex, which returns 0 unless
 * UserCache reports an active VIP, so a saved non-default palette only shows while VIP is active.
 * The style getters then pick the dark or light variant from the DARK_MODE flag. The dark-mode
 * position is a separate integer that nothing here reads when choosing a style.
 */
package info.zalbebex.pro.util.cache;

import androidx.annotation.ColorRes;
import androidx.annotation.IntRange;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.SPUtils;

public class ThemeCache {


    /**
     * Stored as given, with no bounds check. While VIP is inactive, getThemeIndex ignores the
     * value but does not erase it, so it takes effect again once VIP becomes active.
     */
    public static void setThemeIndex(@IntRange int index) {
        SPUtils.getDefault().putInt("THEME_NEW", index);
    }


    public static int getDarkModePosition() {
        // Defaults to 1 when unset and is stored independently of the DARK_MODE boolean.
        return SPUtils.getDefault().getInt("DARK_MODE_POSITION", 1);
    }

    /**
     * Uses the same index mapping as getAppThemeStyle but returns player styles. Indexes 0–8 pick
     * the dark or light variant, and any other index falls back to the light AppTheme_Default even
     * with dark mode on. Example: VIP active, index 2 and dark mode on give DarkPlayTheme_Green.
     */
    public static int getPlayThemeStyle() {
        boolean isDark = isDarkMode();
        switch (getThemeIndex()) {
            case 0:
                return isDark ? R.style.DarkPlayTheme_Default : R.style.PlayTheme_Default;
            case 1:
                return isDark ? R.style.DarkPlayTheme_Pink : R.style.PlayTheme_Pink;
            case 2:
                return isDark ? R.style.DarkPlayTheme_Green : R.style.PlayTheme_Green;
            case 3:
                return isDark ? R.style.DarkPlayTheme_Red : R.style.PlayTheme_Red;
            case 4:
                return isDark ? R.style.DarkPlayTheme_Cyan : R.style.PlayTheme_Cyan;
            case 5:
                return isDark ? R.style.DarkPlayTheme_Orange : R.style.PlayTheme_Orange;
            case 6:
                return isDark ? R.style.DarkPlayTheme_Purple : R.style.PlayTheme_Purple;
            case 7:
                return isDark ? R.style.DarkPlayTheme_Brown : R.style.PlayTheme_Brown;
            case 8:
                return isDark ? R.style.DarkPlayTheme_Gray : R.style.PlayTheme_Gray;
            default:
                return R.style.AppTheme_Default;
        }
    }

    /**
     * Example: with VIP expired, THEME_NEW saved as 3 and dark mode on, getThemeIndex returns 0,
     * so the result is DarkAppTheme_Default rather than a red theme.
     */
    public static int getAppThemeStyle() {
        boolean isDark = isDarkMode();
        switch (getThemeIndex()) {
            case 0:
                return isDark ? R.style.DarkAppTheme_Default : R.style.AppTheme_Default;
            case 1:
                return isDark ? R.style.DarkAppTheme_Pink : R.style.AppTheme_Pink;
            case 2:
                return isDark ? R.style.DarkAppTheme_Green : R.style.AppTheme_Green;
            case 3:
                return isDark ? R.style.DarkAppTheme_Red : R.style.AppTheme_Red;
            case 4:
                return isDark ? R.style.DarkAppTheme_Cyan : R.style.AppTheme_Cyan;
            case 5:
                return isDark ? R.style.DarkAppTheme_Orange : R.style.AppTheme_Orange;
            case 6:
                return isDark ? R.style.DarkAppTheme_Purple : R.style.AppTheme_Purple;
            case 7:
                return isDark ? R.style.DarkAppTheme_Brown : R.style.AppTheme_Brown;
            case 8:
                return isDark ? R.style.DarkAppTheme_Gray : R.style.AppTheme_Gray;
            default:
                return R.style.AppTheme_Default;
        }
    }

    @ColorRes
    public static int getToolbarColor() {
        // Does not depend on dark mode. Index 0 and any index outside 1–8 share the default
        // toolbar color.
        switch (getThemeIndex()) {
            case 1:
                return R.color.colorToolbar_pink;
            case 2:
                return R.color.colorToolbar_green;
            case 3:
                return R.color.colorToolbar_red;
            case 4:
                return R.color.colorToolbar_cyan;
            case 5:
                return R.color.colorToolbar_orange;
            case 6:
                return R.color.colorToolbar_purple;
            case 7:
                return R.color.colorToolbar_brown;
            case 8:
                return R.color.colorToolbar_gray;
            default:
                return R.color.colorToolbar;
        }
    }

    public static String getThemeName() {
        // Labels follow the same index order as the style getters. Index 0 and unknown indexes
        // read "默认蓝".
        switch (getThemeIndex()) {
            case 1:
                return "哔哩粉";
            case 2:
                return "酷安绿";
            case 3:
                return "中国红";
            case 4:
                return "水鸭青";
            case 5:
                return "伊藤诚";
            case 6:
                return "基佬紫";
            case 7:
                return "古铜棕";
            case 8:
                return "低调灰";
            default:
                return "默认蓝";
        }
    }

    public static boolean isDarkMode() {
        return SPUtils.getDefault().getBoolean("DARK_MODE", false);
    }

    public static int getThemeIndex() {
        // Expired or missing users are locked to the default palette whatever THEME_NEW holds.
        // This reads UserCache's in-memory user, so it reports 0 until a user has been loaded.
        if (!UserCache.isVipActive()) {
            return 0;
        }
        return SPUtils.getDefault().getInt("THEME_NEW", 0);
    }

    public static void setDarkMode(boolean isDark) {
        SPUtils.getDefault().putBoolean("DARK_MODE", isDark);
    }

    public static void setDarkModePosition(int position) {
        SPUtils.getDefault().putInt("DARK_MODE_POSITION", position);
    }
}
