package info.zalbebex.pro.mvp.model.entity;

/**
 * A collected or watched title. type is the watch state (0 watching, 1 to watch, 2 finished);
 * update is the latest episode text.
 */
public class Collection {
    private String title;
    private String cover;
    private String url;
    private String latestPlayTitle;
    private String latestPlayUrl;
    private String update;
    private String createTime;
    private int type;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getLatestPlayTitle() {
        return latestPlayTitle;
    }

    public String getLatestPlayUrl() {
        return latestPlayUrl;
    }

    public String getUpdate() {
        return update;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
