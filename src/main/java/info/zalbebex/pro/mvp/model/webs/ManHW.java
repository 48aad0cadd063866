package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source 漫画屋 at Api.MANHUAWU_URL; its pages follow the ComicParse markup.
 */
public class ManHW extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.MANHUAWU_URL);
    }
}
