package info.zalbebex.pro.mvp.model.entity;

/**
 * Answer of a video API: code 1 means data holds the video.
 */
public class VideoResult {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * The video found.
     */
    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
