package info.zalbebex.pro.mvp.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A row of the comic home list. itemType 1 is a header, 2 a horizontal strip of rankings, 3 the
 * week tabs, 4 a single comic.
 */
public class ComicHomeEntity implements MultiItemEntity {
    private int itemType;
    private String headerTitle;
    private List<Ranking> subList;
    private int selectedWeekIndex;
    private Ranking comicBean;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public List<Ranking> getSubList() {
        return subList;
    }

    public int getSelectedWeekIndex() {
        return selectedWeekIndex;
    }

    public void setSelectedWeekIndex(int selectedWeekIndex) {
        this.selectedWeekIndex = selectedWeekIndex;
    }

    public Ranking getComicBean() {
        return comicBean;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
