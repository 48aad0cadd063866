package info.zalbebex.pro.mvp.model.entity;

/**
 * A video address found on a page, with a name to pick it by.
 */
public class VideoItem {
    private String name;
    private String videoUrl;

    public VideoItem(String name, String videoUrl) {
        this.name = name;
        this.videoUrl = videoUrl;
    }

    public String getName() {
        return name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
