package info.zalbebex.pro.mvp.model.entity.zmh;

import java.util.List;

/**
 * Chapter answer of the comic site API.
 */
public class ComicInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The chapter title and its page image URLs.
     */
    public static class Data {
        private String title;
        private List<String> page_url;

        public String getTitle() {
            return title;
        }

        public List<String> getPage_url() {
            return page_url;
        }
    }
}
