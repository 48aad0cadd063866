package info.zalbebex.pro.mvp.model.entity.setting;

/**
 * Ad settings of a lifetime member: which ads are closed, the interval between interstitials in
 * minutes, and the time of the last ad click.
 */
public class AdSetting {
    private boolean closeSplashAd;
    private boolean closeAnimeBannerAd;
    private boolean closeOtherInterstitialAd;
    private int interstitialAdInterval = 5;
    private long lastClickAdTime;

    public boolean isCloseSplashAd() {
        return closeSplashAd;
    }

    public void setCloseSplashAd(boolean closeSplashAd) {
        this.closeSplashAd = closeSplashAd;
    }

    public boolean isCloseAnimeBannerAd() {
        return closeAnimeBannerAd;
    }

    public void setCloseAnimeBannerAd(boolean closeAnimeBannerAd) {
        this.closeAnimeBannerAd = closeAnimeBannerAd;
    }

    public boolean isCloseOtherInterstitialAd() {
        return closeOtherInterstitialAd;
    }

    public void setCloseOtherInterstitialAd(boolean closeOtherInterstitialAd) {
        this.closeOtherInterstitialAd = closeOtherInterstitialAd;
    }

    public int getInterstitialAdInterval() {
        return interstitialAdInterval;
    }

    public void setInterstitialAdInterval(int interstitialAdInterval) {
        this.interstitialAdInterval = interstitialAdInterval;
    }

    public long getLastClickAdTime() {
        return lastClickAdTime;
    }

    public void setLastClickAdTime(long lastClickAdTime) {
        this.lastClickAdTime = lastClickAdTime;
    }

    /**
     * The interval as shown, e.g. "5分钟".
     */
    public String getInterstitialText() {
        return interstitialAdInterval + "分钟";
    }
}
