package info.zalbebex.pro.util;

import android.webkit.WebSettings;

/**
 * Web helpers shared by image loaders and page requests.
 */
public final class WebUtils {

    private static String userAgent;

    private WebUtils() {
    }

    /**
     * The system web view's user agent, so image requests look like the pages that link them;
     * the Java HTTP agent when no web view is available.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(Utils.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (EmptyUtil.isEmpty(userAgent)) {
                userAgent = System.getProperty("http.agent", "");
            }
        }
        return userAgent;
    }
}
