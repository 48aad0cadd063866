package info.zalbebex.pro.util;

import info.zalbebex.pro.http.api.Api;

/**
 * Outside addresses used beside Api's hosts. Each comes from the setting (Java system property)
 * "zalbebex.site.<name>"; unset ones fall back to the app's server. Prefixes that block, rewrite
 * or mark requests fall back to their own path on the server, so they match nothing else there.
 */
public final class ApiUtils {

    /** Base URL of the app; images under it are loaded without a Referer. */
    public static String baseUrl = site("base_url", Api.SERVER);
    /** The app's web site. */
    public static String WEBSITE_URL = site("website_url", Api.SERVER);
    /** Referer sent with anime-pictures images. */
    public static String animePicturesReferer = site("anime_pictures_referer", Api.SERVER);
    /** Referer sent with wallpaper thumbnails. */
    public static String wallpaperThumbReferer = site("config_item2", Api.SERVER);
    /** Prefix of the tomato comic source ids. */
    public static String tomatoComicIdPrefix = site("config_item3", Api.SERVER + "/config_item3/");
    /** Video URLs starting with this are a site's error clip, not the episode. */
    public static String errorVideoPrefix = site("error_video_prefix", Api.SERVER + "/error_video/");
    /** Requests of play pages starting with this get an empty answer. */
    public static String blockedUrlPrefix = site("blocked_url_prefix", Api.SERVER + "/blocked/");
    /** Web view requests starting with SOURCE_URL_PREFIX are sent to TARGET_URL_PREFIX instead. */
    public static String SOURCE_URL_PREFIX = site("source_url_prefix", Api.SERVER + "/source_url/");
    public static String TARGET_URL_PREFIX = site("target_url_prefix", Api.SERVER + "/target_url/");

    private ApiUtils() {
    }

    /**
     * The setting "zalbebex.site.<name>", or the fallback when it is unset.
     */
    static String site(String name, String fallback) {
        return System.getProperty("zalbebex.site." + name, fallback);
    }
}
