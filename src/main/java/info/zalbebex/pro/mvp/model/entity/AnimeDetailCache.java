package info.zalbebex.pro.mvp.model.entity;

/**
 * Detail cached by the server. code 1 means the cache has expired but is returned.
 */
public class AnimeDetailCache {
    private int code;
    private AnimeDetail detail;

    public int getCode() {
        return code;
    }

    public AnimeDetail getDetail() {
        return detail;
    }
}
