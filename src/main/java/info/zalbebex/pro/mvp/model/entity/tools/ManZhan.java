package info.zalbebex.pro.mvp.model.entity.tools;

/**
 * An anime convention: name, time, address, tag, cover and its page.
 */
public class ManZhan {
    private String name;
    private String time;
    private String address;
    private String tag;
    private String cover;
    private String url;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public String getTag() {
        return tag;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }
}
