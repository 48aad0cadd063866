package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source 顶漫画 at Api.DINGMANHUA_URL; its pages follow the ComicParse markup.
 */
public class DingMH extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.DINGMANHUA_URL);
    }
}
