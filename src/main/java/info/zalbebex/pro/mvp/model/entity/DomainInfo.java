package info.zalbebex.pro.mvp.model.entity;

/**
 * A line (API domain) to choose from. delayMs is the measured delay, -1 while it is measured, -2
 * when it failed.
 */
public class DomainInfo {
    private String url;
    private boolean selected;
    private long delayMs;

    public DomainInfo(String url, boolean selected) {
        this.url = url;
        this.selected = selected;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getDelayMs() {
        return delayMs;
    }

    public void setDelayMs(long delayMs) {
        this.delayMs = delayMs;
    }
}
