package info.zalbebex.pro.util.androidupnp;

/**
 * Cast settings shared by the players and the cast screen.
 */
public class Config {
    private static final Config INSTANCE = new Config();

    /** The URL the cast screen sends to the renderer. */
    public static String playUrl;

    private boolean enabled;

    public static Config getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
