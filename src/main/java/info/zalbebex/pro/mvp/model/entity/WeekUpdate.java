package info.zalbebex.pro.mvp.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An anime in the weekly update schedule; chapter is the latest episode text, isNew marks an
 * update of today.
 */
public class WeekUpdate implements MultiItemEntity {
    private String title;
    private String link;
    private String cover;
    private String chapter;
    private boolean isNew;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getCover() {
        return cover;
    }

    public String getChapter() {
        return chapter;
    }

    public boolean isNew() {
        return isNew;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
