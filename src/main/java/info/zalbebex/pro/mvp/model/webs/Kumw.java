package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source 漫画(酷漫屋) at Api.KUMANWU_URL; its pages follow the ComicParse markup.
 */
public class Kumw extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.KUMANWU_URL);
    }
}
