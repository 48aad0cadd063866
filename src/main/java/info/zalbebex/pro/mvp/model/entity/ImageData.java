package info.zalbebex.pro.mvp.model.entity;

import java.io.Serializable;

/**
 * A picture to show or preview: its full and small URLs, size in pixels and bytes, the page it
 * comes from and a local resource shown until it loads.
 */
public class ImageData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String url;
    private String smallUrl;
    private int w;
    private int h;
    private long size;
    // Page to read the full picture URL from.
    private String detailUrl;
    // Drawable shown before the picture loads, 0 for none.
    private int tempImageRes;
    // Whether saving the picture costs points.
    private boolean useScore;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public long getSize() {
        return size;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public int getTempImageRes() {
        return tempImageRes;
    }

    public void setTempImageRes(int tempImageRes) {
        this.tempImageRes = tempImageRes;
    }

    public void setUseScore(boolean useScore) {
        this.useScore = useScore;
    }
}
