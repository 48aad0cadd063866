package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source 漫画(BaoZi) at Api.BAOZI_URL; its pages follow the ComicParse markup.
 */
public class BaoZiMh extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.BAOZI_URL);
    }
}
