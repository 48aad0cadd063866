package info.zalbebex.pro.mvp.model.entity.yunduo;

import java.util.List;

/**
 * Detail answer of the Yunduo site: the videos found and the names of the play sources.
 */
public class DetailResult {
    private List<DetailItem> data;
    private List<VodPlayer> vodplayer;

    public List<DetailItem> getData() {
        return data;
    }

    public List<VodPlayer> getVodplayer() {
        return vodplayer;
    }

    /**
     * A video; vod_play_from and vod_play_url list the sources and their episodes, separated by
     * "$$$".
     */
    public static class DetailItem {
        private long vod_id;
        private String vod_name;
        private String vod_pic;
        private String vod_year;
        private String vod_area;
        private String vod_remarks;
        private String vod_content;
        private String vod_play_from;
        private String vod_play_url;

        public long getVod_id() {
            return vod_id;
        }

        public String getVod_name() {
            return vod_name;
        }

        public String getVod_pic() {
            return vod_pic;
        }

        public String getVod_year() {
            return vod_year;
        }

        public String getVod_area() {
            return vod_area;
        }

        public String getVod_remarks() {
            return vod_remarks;
        }

        public String getVod_content() {
            return vod_content;
        }

        public String getVod_play_from() {
            return vod_play_from;
        }

        public String getVod_play_url() {
            return vod_play_url;
        }
    }

    /**
     * A play source: from is its key, show its name, sort its place.
     */
    public static class VodPlayer {
        private String from;
        private String show;
        private String sort;

        public String getFrom() {
            return from;
        }

        public String getShow() {
            return show;
        }

        public String getSort() {
            return sort;
        }
    }
}
