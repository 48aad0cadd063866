package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.mvp.model.entity.setting.AdSetting;
import info.zalbebex.pro.util.SPUtils;

/**
 * 激励广告悬浮按钮/onAdShow 缓存类
 */
public class AdCache {


    /**
     * 激励广告悬浮按钮/onAdShow 判断要不要展示奖励悬浮按钮
     * duration 间隔时间  单位毫秒
     */
    public static boolean shouldShowRewardFloat(long duration) {
        // Math.abs lets a stored time in the future also count as elapsed once it is far enough
        // away. If nothing was ever recorded, this returns true.
        long now = System.currentTimeMillis();
        long lastTime = SPUtils.getInstance("AD").getLong("ShowAnimeRewardFloatTime", 0);
        return Math.abs(now - lastTime) > duration;
    }


    /**
     * 记录时间
     */
    public static void recordRewardFloatTime(){
        SPUtils.getInstance("AD").putLong("ShowAnimeRewardFloatTime", System.currentTimeMillis());
    }


    /**
     * Counts a click on an ad and keeps its time for SettingCache.isAdClickedToday; returns today's
     * clicks so far (the count starts again each day).
     */
    public static int recordAdClick() {
        AdSetting setting = SettingCache.getAdSetting();
        setting.setLastClickAdTime(System.currentTimeMillis());
        SettingCache.setAdSetting(setting);
        SPUtils sp = SPUtils.getInstance("AD");
        String today = AdRewardCache.getTodayDate();
        int count = today.equals(sp.getString("AdClickDate", "")) ? sp.getInt("AdClickCount", 0) + 1 : 1;
        sp.putString("AdClickDate", today);
        sp.putInt("AdClickCount", count);
        return count;
    }


}
