package info.zalbebex.pro.mvp.model.entity;

import java.util.List;

/**
 * A membership promotion: id identifies it so it is shown once, descList are its lines, copy the
 * text copied by its button.
 */
public class DiscountInfo {
    private String id;
    private String name;
    private String title;
    private List<String> descList;
    private String copy;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getDescList() {
        return descList;
    }

    public String getCopy() {
        return copy;
    }
}
