package info.zalbebex.pro.util;

/**
 * Spots the error clips sites play instead of an episode.
 */
public final class ErrorVideoUtil {

    private ErrorVideoUtil() {
    }

    public static boolean isErrorVideo(String url) {
        return url != null && url.startsWith(ApiUtils.errorVideoPrefix);
    }
}
