package info.zalbebex.pro.mvp.model.entity;

/**
 * One ad click, stored by greenDAO (table AD_CLICK_HISTORY). The key is the ad id.
 */
public class AdClickHistory {
    // Primary key: the ad id.
    private String adId;
    // Time of the click in milliseconds.
    private long clickTime;

    public AdClickHistory() {
    }

    public AdClickHistory(String adId, long clickTime) {
        this.adId = adId;
        this.clickTime = clickTime;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }
}
