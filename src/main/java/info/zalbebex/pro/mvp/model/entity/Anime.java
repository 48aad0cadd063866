package info.zalbebex.pro.mvp.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An anime or comic in a list. tags marks where the entry comes from ("his" for watch history,
 * "coll" for the collection); type is the list item type (0 grid item, -1 the "update error"
 * entry).
 */
public class Anime implements MultiItemEntity {
    private String title;
    // Cover image URL.
    private String img;
    // Detail page URL.
    private String link;
    // Latest episode text.
    private String update;
    // Name of the user who contributed the entry.
    private String username;
    private String tags;
    // Link of the episode last watched.
    private String watch;
    private String latestPlayUrl;
    private int type;
    // Whether the item sits in the left column of a two-column grid.
    private boolean left;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getUsername() {
        return username;
    }

    public String getTags() {
        return tags;
    }

    public String getWatch() {
        return watch;
    }

    public String getLatestPlayUrl() {
        return latestPlayUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
