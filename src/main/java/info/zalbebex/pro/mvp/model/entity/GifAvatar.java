package info.zalbebex.pro.mvp.model.entity;

/**
 * An animated avatar that can be chosen.
 */
public class GifAvatar {
    private String url;

    public String getUrl() {
        return url;
    }
}
