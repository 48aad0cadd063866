/*
 * Stores player preferences in the player SPUtils store, and each getter supplies its own default
 * when the key is missing. Simple values are stored directly as booleans, ints, a float and a
 * string. The danmu settings are kept as Gson JSON and rebuilt as a DanmuSetting object.
 * getAutoCacheType's default equals the "5分钟#5" entry of timeOptions.
 */
package info.zalbebex.pro.util.cache;

import com.google.gson.Gson;

import info.zalbebex.pro.mvp.model.entity.setting.DanmuSetting;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayerCache {
    /**
     * Each entry pairs a display label with an integer after '#', so "3分钟#3" carries 3. The
     * reference is final, but the anonymous ArrayList subclass stays mutable, so any code can
     * change its contents.
     */
    public static final List<String> timeOptions = new ArrayList<String>() {{
        add("关闭#0");
        add("3分钟#3");
        add("5分钟#5");
        add("10分钟#10");
        add("15分钟#15");
        add("整集#999");
    }};

    /**
     * All other player keys go through this accessor, while getDanmuSetting and setDanmuSetting
     * name the same "player" store directly, so every value here shares one store.
     */
    private static SPUtils getPlayerPrefs() {
        return SPUtils.getInstance("player");
    }

    public static int getMaxCacheCount()
    {
        // Stored values below 1000 are raised to 1000 on read. A stored 500 returns 1000, and an
        // unset key returns 6350. setMaxCacheCount still saves the raw value.
        return Math.max(getPlayerPrefs().getInt("MAX_CACHE_COUNT",  6350), 1000);
    }

    public static void setMaxCacheCount(int o)
    {
        getPlayerPrefs().putInt("MAX_CACHE_COUNT", o);
    }


    public static boolean getRotate()
    {
        return getPlayerPrefs().getBoolean("ROTATE", true);
    }

    public static void setRotate(boolean rotate)
    {
        getPlayerPrefs().putBoolean("ROTATE", rotate);
    }

    public static void setShowInStatus(boolean showInStatus)
    {
        getPlayerPrefs().putBoolean("SHOW_IN_STATUS", showInStatus);
    }

    public static boolean getShowInStatus()
    {
        return getPlayerPrefs().getBoolean("SHOW_IN_STATUS", false);
    }

    public static DanmuSetting getDanmuSetting()
    {
        String str = SPUtils.getInstance("player").getString("DANMU_CACHE");
        // Empty or unparsable JSON yields a fresh DanmuSetting, so a corrupt entry resets the
        // danmu options instead of throwing.
        if(EmptyUtil.isEmpty(str))
            return new DanmuSetting();

        try {
            return new Gson().fromJson(str, DanmuSetting.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new DanmuSetting();
        }
    }

    public static void setDanmuSetting(DanmuSetting s)
    {
        // A null argument is ignored, and the previously stored settings stay in place.
        if(s == null)
            return;
        SPUtils.getInstance("player").putString("DANMU_CACHE", new Gson().toJson(s));
    }

    public static int getPlayDefault()
    {
        return getPlayerPrefs().getInt("PLAY_DEFAULT", 0);
    }

    public static void setPlayDefault(int o)
    {
        getPlayerPrefs().putInt("PLAY_DEFAULT", o);
    }

    public static int getThumbPosition()
    {
        return getPlayerPrefs().getInt("THUMB_POSITION", 0);
    }

    public static void setThumbPosition(int o)
    {
        getPlayerPrefs().putInt("THUMB_POSITION", o);
    }

    public static void setAutoCacheType(String o)
    {
        getPlayerPrefs().putString("AUTO_CACHE_TYPE_1", o);
    }

    public static String getAutoCacheType()
    {
        // The default string matches an entry of timeOptions, so an unset preference still
        // resolves to a listed option.
        return getPlayerPrefs().getString("AUTO_CACHE_TYPE_1", "5分钟#5");
    }

    public static void setAutoNext(boolean o)
    {
        getPlayerPrefs().putBoolean("AUTO_NEXT", o);
    }

    public static boolean getAutoNext()
    {
        return getPlayerPrefs().getBoolean("AUTO_NEXT", false);
    }

    public static void setBottomProgress(boolean o)
    {
        getPlayerPrefs().putBoolean("BOTTOM_PROGRESS", o);
    }

    public static boolean getBottomProgress()
    {
        return getPlayerPrefs().getBoolean("BOTTOM_PROGRESS", true);
    }

    public static void setPlayApi(boolean o)
    {
        getPlayerPrefs().putBoolean("PLAY_API", o);
    }

    public static boolean getPlayApi()
    {
        return getPlayerPrefs().getBoolean("PLAY_API", true);
    }

    public static void setEnableFloatWindows(boolean o)
    {
        getPlayerPrefs().putBoolean("ENABLE_FLOAT_WINDOWS", o);
    }

    public static boolean getEnableFloatWindows()
    {
        return getPlayerPrefs().getBoolean("ENABLE_FLOAT_WINDOWS", true);
    }

    public static void setScreenshot(boolean o)
    {
        getPlayerPrefs().putBoolean("SCREENSHOT", o);
    }

    public static boolean getScreenshot()
    {
        return getPlayerPrefs().getBoolean("SCREENSHOT", true);
    }

    public static void setPlayerLongPressSpeed(float o)
    {
        getPlayerPrefs().putFloat("PLAYER_LONG_PRESS_SPEED", o);
    }

    /**
     * Records that the system WebView failed to start, so playback through it cannot work.
     */
    public static void setWebViewUnavailable(boolean o)
    {
        getPlayerPrefs().putBoolean("WEBVIEW_UNAVAILABLE", o);
    }

    public static float getPlayerLongPressSpeed()
    {
        // Returns 3f until setPlayerLongPressSpeed has been called.
        return getPlayerPrefs().getFloat("PLAYER_LONG_PRESS_SPEED", 3f);
    }
}
