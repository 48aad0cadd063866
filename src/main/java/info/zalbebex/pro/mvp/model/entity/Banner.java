package info.zalbebex.pro.mvp.model.entity;

/**
 * Banner or ad entry. type is "AD_BUY", "WXAPP", "TBAD", "AD", "TXAD" or a plain anime entry; link
 * is the target, url a web page, img the picture.
 */
public class Banner {
    private String type;
    private String title;
    private String link;
    private String url;
    private String img;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}
