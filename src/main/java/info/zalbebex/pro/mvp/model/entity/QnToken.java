package info.zalbebex.pro.mvp.model.entity;

/**
 * Upload token for the avatar object storage, with the object key to upload under.
 */
public class QnToken {
    private String token;
    private String key;

    public String getToken() {
        return token;
    }

    public String getKey() {
        return key;
    }
}
