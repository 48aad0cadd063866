package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source on Api.WEBVIEW_HOST and its mirror Api.WEBVIEW_MIRROR_HOST (chapters rendered in
 * the reader's WebView); its pages follow the ComicParse markup.
 */
public class GaoNao extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.WEBVIEW_HOST, Api.WEBVIEW_MIRROR_HOST);
    }
}
