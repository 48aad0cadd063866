package info.zalbebex.pro.mvp.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An entry of a ranking list: count is the number of plays, collections or likes, status the
 * latest episode text.
 */
public class Ranking implements MultiItemEntity {
    private String title;
    private String url;
    private String cover;
    private String status;
    private int count;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public String getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
