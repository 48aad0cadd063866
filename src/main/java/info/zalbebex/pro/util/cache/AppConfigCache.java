package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.mvp.model.entity.AppConfig;
import info.zalbebex.pro.util.ApiUtils;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SPUtils;
import info.zalbebex.pro.util.Utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The last app config from the server (GET mobile/config), kept as JSON in the "APP_CONFIG"
 * preferences, with the values read from it.
 */
public class AppConfigCache {

    /**
     * Host fragments whose web view requests go through the app's HTTP client, mapped to the
     * address to use. The config carries no such list, so it stays empty.
     */
    private static final ConcurrentHashMap<String, String> IP_MAP = new ConcurrentHashMap<>();

    /**
     * The saved config; null when none was saved or it cannot be read.
     */
    public static AppConfig loadAppConfig() {
        String json = SPUtils.getInstance("APP_CONFIG").getString("config");
        if (EmptyUtil.isEmpty(json)) {
            return null;
        }
        try {
            return Utils.getGson().fromJson(json, AppConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveAppConfig(AppConfig appConfig) {
        SPUtils.getInstance("APP_CONFIG").putString("config", Utils.getGson().toJson(appConfig));
    }

    /**
     * Takes over the addresses the config sets: its web site (appWeb) becomes the app's web site
     * address. Nothing changes for a null config or an empty value.
     */
    public static void applyHosts(AppConfig appConfig) {
        if (appConfig == null) {
            return;
        }
        if (EmptyUtil.isNotEmpty(appConfig.getAppWeb())) {
            ApiUtils.WEBSITE_URL = appConfig.getAppWeb();
        }
    }

    /**
     * The ad settings of the saved config; the defaults when there is none.
     */
    public static AppConfig.AdConfig loadAdConfig() {
        AppConfig appConfig = loadAppConfig();
        if (appConfig == null || appConfig.getAdConfig() == null) {
            return new AppConfig.AdConfig();
        }
        return appConfig.getAdConfig();
    }

    /**
     * Whether the server has ads switched on; off until a config says so.
     */
    public static boolean isLoadAd2() {
        AppConfig appConfig = loadAppConfig();
        return appConfig != null && appConfig.isLoadAd2();
    }

    /**
     * Records whether a GDT reward video is still to be loaded.
     */
    public static void saveLoadTxAdVideo(boolean load) {
        SPUtils.getInstance("APP_CONFIG").putBoolean("LOAD_TX_AD_VIDEO", load);
    }

    /**
     * Name of the WeChat public account from the config; "" when unknown.
     */
    public static String getWxPublicName() {
        AppConfig appConfig = loadAppConfig();
        if (appConfig == null || appConfig.getWxPublicName() == null) {
            return "";
        }
        return appConfig.getWxPublicName();
    }

    public static ConcurrentHashMap<String, String> getIpMap() {
        return IP_MAP;
    }

    /**
     * Whether the one-time hint of the category tab is still to be shown.
     */
    public static boolean isCategoryHint() {
        return SPUtils.getInstance("APP_CONFIG").getBoolean("CATEGORY_HINT", true);
    }

    /**
     * The category hint is not shown again.
     */
    public static void resetCategoryHint() {
        SPUtils.getInstance("APP_CONFIG").putBoolean("CATEGORY_HINT", false);
    }
}
