package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source on Api.DYNAMIC_PAGE_HOST and Api.LAZY_PAGE_HOST (chapters rendered in the reader's
 * WebView); its pages follow the ComicParse markup.
 */
public class Kkk extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.DYNAMIC_PAGE_HOST, Api.LAZY_PAGE_HOST);
    }
}
