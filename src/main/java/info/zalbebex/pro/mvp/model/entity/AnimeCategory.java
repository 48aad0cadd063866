package info.zalbebex.pro.mvp.model.entity;

/**
 * A category entry with its picture.
 */
public class AnimeCategory {
    private String name;
    private String img;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
