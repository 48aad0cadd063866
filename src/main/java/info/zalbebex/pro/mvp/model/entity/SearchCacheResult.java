package info.zalbebex.pro.mvp.model.entity;

/**
 * A search page cached by the server, as the JSON the app stored.
 */
public class SearchCacheResult {
    private String data;

    public String getData() {
        return data;
    }
}
