package info.zalbebex.pro.mvp.model.entity;

import java.util.List;

/**
 * The collection another user shared: the owner and the titles.
 */
public class SharedGalleryResponse {
    private String nickname;
    private String cover;
    private List<Collection> collections;

    public String getNickname() {
        return nickname;
    }

    public String getCover() {
        return cover;
    }

    public List<Collection> getCollections() {
        return collections;
    }
}
