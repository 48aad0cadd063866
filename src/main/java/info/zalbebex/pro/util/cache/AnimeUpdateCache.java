/*
 * Persists anime update-check state in the "AnimeUpdate" preferences: the last check time, the
 * latest update list as JSON, the user's on/off switch, and a JSON Config read through getConfig.
 * isCheckEnabled honours the switch only while UserCache reports an active VIP. Config.hasUpdate
 * combines its own enabled flag with the list from UpdateAnimeCheckUtils.
 */
package info.zalbebex.pro.util.cache;

import com.google.gson.Gson;

import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SPUtils;
import info.zalbebex.pro.util.UpdateAnimeCheckUtils;
import info.zalbebex.pro.util.Utils;

import java.util.List;

public class AnimeUpdateCache {

    // 保存检查更新的时间
    public static void saveLastCheckTime() {
        // getLastCheckTime returns 0 when no check was ever saved.
        SPUtils.getInstance("AnimeUpdate").putLong("LAST_CHECK_TIME", System.currentTimeMillis());
    }

    // 获取上次检查更新的时间
    public static long getLastCheckTime() {
        return SPUtils.getInstance("AnimeUpdate").getLong("LAST_CHECK_TIME", 0);
    }

    // 保存更新数据
    public static void saveUpdateData(List<AnimeDetail> animeDetailList) {
        Gson gson = new Gson();
        // Gson serialises the whole list, and a null list is stored as the JSON text null.
        String jsonUpdateData = gson.toJson(animeDetailList);
        SPUtils.getInstance("AnimeUpdate").putString("UPDATE_DATA", jsonUpdateData);
    }

    // 设置是否开启自动检查更新
    public static void setCheckEnabled(boolean enabled) {
        SPUtils.getInstance("AnimeUpdate").putBoolean("ENABLE_CHECK", enabled);
    }

    // 获取是否开启自动检查更新（受 VIP 状态限制）
    public static boolean isCheckEnabled() {
        // VIP 过期后强制关闭自动检查更新
        if (!UserCache.isVipActive()) {
            // A saved true is ignored while VIP is inactive, but the switch itself is kept
            // unchanged.
            return false;
        }
        return SPUtils.getInstance("AnimeUpdate").getBoolean("ENABLE_CHECK", false);
    }

    // 获取配置
    public static Config getConfig() {
        String jsonConfig = SPUtils.getInstance("AnimeUpdate").getString("config");
        if (EmptyUtil.isEmpty(jsonConfig)) {
            // No saved JSON gives a Config with the field defaults below, and nothing is written
            // back.
            return new Config();
        }
        return Utils.getGson().fromJson(jsonConfig, Config.class);
    }

    /**
     * 番剧更新配置
     */
    public static class Config {

        private boolean checkOnlyOnWifi = false;
        private boolean enabled = true;
        /**
         * One hour, 3,600,000 ms. Fields absent from the stored JSON keep these initial values
         * because Gson creates Config through its no-argument constructor.
         */
        private long checkIntervalMillis = 60 * 60 * 1000L;
        private boolean notifyOnUpdate = false;

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * True when the update check is on and its last run found updated animes.
         */
        public boolean hasUpdate() {
            // enabled here is this Config's field, separate from the ENABLE_CHECK switch and its
            // VIP gate in isCheckEnabled.
            return enabled && EmptyUtil.isNotEmpty(UpdateAnimeCheckUtils.getUpdateList());
        }

    }

}
