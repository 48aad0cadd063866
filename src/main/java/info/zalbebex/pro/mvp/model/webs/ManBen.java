package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source 漫本 on the origins of Api.MANBEN_HOSTS; its pages follow the ComicParse markup.
 */
public class ManBen extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.MANBEN_HOSTS);
    }
}
