package info.zalbebex.pro.mvp.model.entity;

import java.util.List;

/**
 * Detail of a short drama: its episodes and facts.
 */
public class ShortTvDetailResult {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The episodes and the facts of the drama.
     */
    public static class Data {
        private List<VideoItem> video_list;
        private Detail detail;

        public List<VideoItem> getVideo_list() {
            return video_list;
        }

        public Detail getDetail() {
            return detail;
        }
    }

    /**
     * Facts of the drama.
     */
    public static class Detail {
        private String title;
        private String duration;
        private String category_schema;

        public String getTitle() {
            return title;
        }

        public String getDuration() {
            return duration;
        }

        public String getCategory_schema() {
            return category_schema;
        }
    }

    /**
     * An episode; url_mp4 is filled in once the video address is known.
     */
    public static class VideoItem {
        private String video_id;
        private String title;
        private String url_mp4;

        public String getVideo_id() {
            return video_id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl_mp4() {
            return url_mp4;
        }

        public void setUrl_mp4(String url_mp4) {
            this.url_mp4 = url_mp4;
        }
    }
}
