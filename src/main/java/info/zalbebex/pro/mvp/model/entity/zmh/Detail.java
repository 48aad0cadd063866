package info.zalbebex.pro.mvp.model.entity.zmh;

import java.util.List;

/**
 * Comic detail answer of the comic site API.
 */
public class Detail {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The comic: cover, title, description, status and type tags, and the chapter groups.
     */
    public static class Data {
        private int id;
        private String cover;
        private String title;
        private String description;
        private List<StatusItem> status;
        private List<StatusItem> types;
        private List<Chapter> chapters;

        public int getId() {
            return id;
        }

        public String getCover() {
            return cover;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public List<StatusItem> getStatus() {
            return status;
        }

        public List<StatusItem> getTypes() {
            return types;
        }

        public List<Chapter> getChapters() {
            return chapters;
        }
    }

    /**
     * A tag.
     */
    public static class StatusItem {
        private String tag_name;

        public String getTag_name() {
            return tag_name;
        }
    }

    /**
     * A group of chapters.
     */
    public static class Chapter {
        private List<Item> data;

        public List<Item> getData() {
            return data;
        }

        /**
         * A chapter.
         */
        public static class Item {
            private String chapter_id;
            private String chapter_title;

            public String getChapter_id() {
                return chapter_id;
            }

            public String getChapter_title() {
                return chapter_title;
            }
        }
    }
}
