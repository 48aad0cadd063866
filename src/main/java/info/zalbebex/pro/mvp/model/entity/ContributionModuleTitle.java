package info.zalbebex.pro.mvp.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Title row of a module in the user contribution list (item type 1).
 */
public class ContributionModuleTitle implements MultiItemEntity {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
