package info.zalbebex.pro.mvp.model.entity;

/**
 * Category data the server keeps for a type, as the JSON the app stored.
 */
public class CategoryCacheData {
    private String type;
    private String data;

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
