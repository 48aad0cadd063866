package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source 如漫画 at Api.RUMANHUA_URL; its pages follow the ComicParse markup.
 */
public class RuMh extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.RUMANHUA_URL);
    }
}
