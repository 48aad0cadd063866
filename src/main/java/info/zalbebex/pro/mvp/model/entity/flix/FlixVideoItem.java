package info.zalbebex.pro.mvp.model.entity.flix;

import java.util.List;

/**
 * Metadata of a video of the Flix site, with its play sources.
 */
public class FlixVideoItem {
    private long video_id;
    private String title;
    private String description;
    private String cover_image;
    private String area;
    private String remarks;
    private int published_year;
    private List<SourceItem> sources;

    public long getVideo_id() {
        return video_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCover_image() {
        return cover_image;
    }

    public String getArea() {
        return area;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getPublished_year() {
        return published_year;
    }

    public List<SourceItem> getSources() {
        return sources;
    }

    /**
     * A play source; url holds its episodes as "name$url" joined by "#".
     */
    public static class SourceItem {
        private String source_id;
        private String url;

        public String getSource_id() {
            return source_id;
        }

        public String getUrl() {
            return url;
        }
    }
}
