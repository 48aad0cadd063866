package info.zalbebex.pro.mvp.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Title row above a module of the home list. moreLink is where "more" leads; type is the list item
 * type.
 */
public class HomeModuleTitle implements MultiItemEntity {
    private String title;
    private String moreLink;
    // Text on the right of the row, empty for none.
    private String rightText;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
