package info.zalbebex.pro.mvp.model.entity;

/**
 * A live TV source.
 */
public class LiveConfig {
    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * A channel of a live TV source.
     */
    public static class Channel {
        private String name;

        public String getName() {
            return name;
        }
    }
}
