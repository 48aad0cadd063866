package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source 漫画(manhuala) at Api.MANHUALA_URL; its pages follow the ComicParse markup.
 */
public class ManhuaLa extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.MANHUALA_URL);
    }
}
