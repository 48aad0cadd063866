package info.zalbebex.pro.mvp.model.entity.mwai;

import java.util.List;

/**
 * Chapter answer of the comic image site: the page images.
 */
public class ImageResult {
    private List<Item> images;

    public List<Item> getImages() {
        return images;
    }

    /**
     * A page image.
     */
    public static class Item {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
