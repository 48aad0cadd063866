package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source 555漫画 at Api.MANHUA555_URL; its pages follow the ComicParse markup.
 */
public class MH555 extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.MANHUA555_URL);
    }
}
