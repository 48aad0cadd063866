package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source 漫画(mangabz) at Api.MANGABZ_URL; the app opens its chapters as web pages; its pages
 * follow the ComicParse markup.
 */
public class Mangabz extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.MANGABZ_URL);
    }
}
