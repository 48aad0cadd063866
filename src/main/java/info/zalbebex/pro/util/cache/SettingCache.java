/*
 * Reads and writes app settings. Boolean and int flags live in the default SPUtils store, each
 * getter with its own default. An AdSetting object is kept as Gson JSON in the AD store, and the
 * ad helpers use its last-click time to decide whether an ad click happened within the past day.
 */
package info.zalbebex.pro.util.cache;

import com.google.gson.Gson;

import info.zalbebex.pro.mvp.model.entity.setting.AdSetting;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SPUtils;

public class SettingCache {//设置缓存

    public static boolean getCanTv()
    {
        return SPUtils.getDefault().getBoolean("CAN_TV", false);
    }

    public static boolean getSnackbarFix()
    {
        return SPUtils.getDefault().getBoolean("SNACKBAR_FIX", false);
    }

    public static boolean getAutoClearCache()
    {
        return SPUtils.getDefault().getBoolean("AUTO_CLEAR_CACHE", false);
    }

    public static boolean getShowNewComment()
    {
        return SPUtils.getDefault().getBoolean("SHOW_NEW_COMMENT", true);
    }

    public static boolean getShowRecommend()
    {
        return SPUtils.getDefault().getBoolean("SHOW_RECOMMEND", true);
    }

    public static boolean getShowSeesee5()
    {
        return SPUtils.getDefault().getBoolean("SHOW_SEESEE_5", true);
    }

    public static boolean getCollectionLayoutList()
    {
        return SPUtils.getDefault().getBoolean("COLLECTION_LAYOUT_LIST", true);
    }

    /**
     * Reads any key with a default of true. Because it uses the same default store,
     * getSettingFlag("SHOW_COMMENT") returns the same value as getShowComment.
     */
    public static boolean getSettingFlag(String key)
    {
        return SPUtils.getDefault().getBoolean(key, true);
    }

    public static boolean getShowComment()
    {
        return SPUtils.getDefault().getBoolean("SHOW_COMMENT", true);
    }

    public static int getVideoCore()
    {
        return SPUtils.getDefault().getInt("VIDEO_CORE", 1);
    }


    public static void setAutoClearCache(boolean o)
    {
        SPUtils.getDefault().putBoolean("AUTO_CLEAR_CACHE", o);
    }

    public static boolean isAdClickedToday()
    {
        // "Today" here is a rolling 24-hour window from the last click, not the calendar day.
        return isAdClickedRecently(getAdSetting());
    }

    public static boolean isAdClickedRecently(AdSetting adSetting)
    {
        // Math.abs makes a click time in the future, for example after the clock is set back,
        // count as recent too.
        long diff = Math.abs(System.currentTimeMillis() - adSetting.getLastClickAdTime());
        long minutes = diff / 1000 / 60;

        // Minutes are floored. A difference of 23h59m gives 1439, which is under 1440, so the
        // result is true; exactly 24h gives 1440, so false. A last-click time of 0 gives a
        // difference of decades, so false.
        return minutes < 24 * 60;
    }

    public static AdSetting getAdSetting()
    {
        String adSetting = SPUtils.getInstance("AD").getString("AD_SETTING_CACHE_1");
        // Missing or unparsable JSON falls back to a new AdSetting instead of throwing.
        if(EmptyUtil.isEmpty(adSetting))
            return new AdSetting();

        try {
            return new Gson().fromJson(adSetting, AdSetting.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new AdSetting();
        }
    }


    public static void setAdSetting(AdSetting o)
    {
        // A null argument is ignored, and the stored AdSetting stays unchanged.
        if(o == null)
            return;
        SPUtils.getInstance("AD").putString("AD_SETTING_CACHE_1", new Gson().toJson(o));
    }

    public static void setCollectionLayoutList(boolean o)
    {
        SPUtils.getDefault().putBoolean("COLLECTION_LAYOUT_LIST", o);
    }

    public static void setSettingFlag(String key, boolean o)
    {
        SPUtils.getDefault().putBoolean(key, o);
    }

    public static void setShowComment(boolean o)
    {
        SPUtils.getDefault().putBoolean("SHOW_COMMENT", o);
    }

    public static void setVideoCore(int o)
    {
        SPUtils.getDefault().putInt("VIDEO_CORE", o);
    }

    public static void setShowNewComment(boolean o)
    {
        SPUtils.getDefault().putBoolean("SHOW_NEW_COMMENT", o);
    }

    public static void setShowRecommend(boolean o)
    {
        SPUtils.getDefault().putBoolean("SHOW_RECOMMEND", o);
    }

    public static void setShowSeesee5(boolean o)
    {
        SPUtils.getDefault().putBoolean("SHOW_SEESEE_5", o);
    }
}
