package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source 漫画(biqug) at Api.BIQUG_URL; its pages follow the ComicParse markup.
 */
public class Biqug extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.BIQUG_URL);
    }
}
