package info.zalbebex.pro.mvp.model.entity.age;

/**
 * Lists of the AGE site.
 */
public class AgeHomeList {
    /**
     * An anime of an AGE list: small picture, title, link and latest episode.
     */
    public static class HomeItem {
        private String picSmall;
        private String title;
        private String href;
        private String newTitle;

        public String getPicSmall() {
            return picSmall;
        }

        public String getTitle() {
            return title;
        }

        public String getHref() {
            return href;
        }

        public String getNewTitle() {
            return newTitle;
        }
    }
}
