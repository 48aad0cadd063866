package info.zalbebex.pro.mvp.model.entity;

import java.util.List;

/**
 * A list of short dramas, comics or anime found: code and the items.
 */
public class ShortTvSearchResult<T> {
    private int code;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    /**
     * An entry of the list: link opens it, type is its kind.
     */
    public static class Item {
        private String link;
        private String title;
        private String cover;
        private String type;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
