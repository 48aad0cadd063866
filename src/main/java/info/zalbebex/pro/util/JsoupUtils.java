package info.zalbebex.pro.util;

import android.webkit.CookieManager;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import io.reactivex.rxjava3.core.Observable;

/**
 * Loads a page and parses it with jsoup.
 */
public final class JsoupUtils {

    private JsoupUtils() {
    }

    /**
     * GET on subscription (on the subscriber's thread), with the app's user agent; any content
     * type is parsed, so JSON answers arrive as a document body too. The web view's cookies for
     * the url go along, so that a check passed in a web view holds here too.
     */
    public static Observable<Document> fetchDocument(String url) {
        return Observable.fromCallable(() -> {
            Connection connection = Jsoup.connect(url)
                    .userAgent(WebUtils.getUserAgent())
                    .ignoreContentType(true)
                    .timeout(15000);
            String cookie = CookieManager.getInstance().getCookie(url);
            if (EmptyUtil.isNotEmpty(cookie)) {
                connection.header("Cookie", cookie);
            }
            return connection.get();
        });
    }
}
