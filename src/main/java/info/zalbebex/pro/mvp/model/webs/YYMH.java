package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source YY漫画 at Api.YY_MANHUA_URL; its pages follow the ComicParse markup.
 */
public class YYMH extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.YY_MANHUA_URL);
    }
}
