package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source 好漫画 at Api.HAOMANHUA_URL; its pages follow the ComicParse markup.
 */
public class HaoManHua extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.HAOMANHUA_URL);
    }
}
