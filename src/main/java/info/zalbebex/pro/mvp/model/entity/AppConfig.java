package info.zalbebex.pro.mvp.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * App configuration from the server (GET mobile/config): banners and ads, home default, payment
 * and contact facts, update information and filters.
 */
public class AppConfig {
    private List<Banner> ads;
    // Index of the home source, 0 to 2.
    private int defaultHome;
    private String zhikouling;
    private String searchCode;
    private List<String> prices;
    private List<String> searchFilter;
    private boolean canPay;
    private UpdateInfo updateInfo;
    private String wxPublicName;
    private String wxCode;
    private String wxCodePic;
    private String aliCodePic;
    private String aliUrlCode;
    // Web address of the app.
    private String appWeb;
    /** Ads switched on for this app version; AdConfig tunes the splash. */
    private boolean loadAd2;
    private AdConfig adConfig;

    public boolean isLoadAd2() {
        return loadAd2;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public List<Banner> getAds() {
        return ads;
    }

    public void setAds(List<Banner> ads) {
        this.ads = ads;
    }

    public int getDefaultHome() {
        return defaultHome;
    }

    public String getZhikouling() {
        return zhikouling;
    }

    public String getSearchCode() {
        return searchCode;
    }

    public List<String> getPrices() {
        return prices;
    }

    public List<String> getSearchFilter() {
        return searchFilter;
    }

    public boolean isCanPay() {
        return canPay;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public String getWxPublicName() {
        return wxPublicName;
    }

    public String getWxCode() {
        return wxCode;
    }

    public String getWxCodePic() {
        return wxCodePic;
    }

    public String getAliCodePic() {
        return aliCodePic;
    }

    public String getAliUrlCode() {
        return aliUrlCode;
    }

    public String getAppWeb() {
        return appWeb;
    }

    /** Splash ad settings: whether the default (native) splash is loaded before the other. */
    public static class AdConfig {
        private boolean firstLoadDefaultSplash;

        public boolean isFirstLoadDefaultSplash() {
            return firstLoadDefaultSplash;
        }
    }

    /**
     * A newer version of the app: force makes the update mandatory; downloadUrl is the package,
     * webAddress a page to get it from.
     */
    public static class UpdateInfo {
        private int versionCode;
        private String versionName;
        private String updateDescription;
        private boolean force;
        private String downloadUrl;
        private String webAddress;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getUpdateDescription() {
            return updateDescription;
        }

        public boolean isForce() {
            return force;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getWebAddress() {
            return webAddress;
        }
    }

    /**
     * An entry of the tools and benefits list. type is a MineItemType name or another kind
     * ("short_tv", "zfb"); vip is 0 for everyone, 1 for members, 2 for lifetime members; error,
     * when set, is shown instead of opening the entry.
     */
    public static class MineItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String title;
        private String url;
        private String type;
        // App link opened for shopping entries.
        private String scheme;
        private String error;
        private int vip;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getScheme() {
            return scheme;
        }

        public String getError() {
            return error;
        }

        public int getVip() {
            return vip;
        }
    }
}
