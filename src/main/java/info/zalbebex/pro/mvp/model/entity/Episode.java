package info.zalbebex.pro.mvp.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import info.zalbebex.pro.ComicConstants;

import java.io.Serializable;

/**
 * An episode of an anime, or a page of a comic chapter in the reader. In the reader a row without
 * link is a title or status row (item type 1); a page is item type 2 in the vertical reader mode
 * and 0 (centred) in the paged modes.
 */
public class Episode implements MultiItemEntity, Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String link;
    // Resolved video address, if known.
    private String videoUrl;
    // Page number from 1 in the reader, null when unset.
    private Integer number;
    // Page count of the chapter in the reader.
    private int total;
    private boolean select;
    // Line the episode was selected on.
    private int selectLinePosition;
    // Whether the page was read.
    private boolean read;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getSelectLinePosition() {
        return selectLinePosition;
    }

    public void setSelectLinePosition(int selectLinePosition) {
        this.selectLinePosition = selectLinePosition;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public int getItemType() {
        if (link == null || link.isEmpty()) {
            return 1;
        }
        return ComicConstants.readerMode == 0 ? 2 : 0;
    }
}
