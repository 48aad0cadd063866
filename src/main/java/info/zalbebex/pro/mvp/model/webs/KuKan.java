package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source 酷看漫画 on the origins of Api.KUKAN_HOSTS; its pages follow the ComicParse markup.
 */
public class KuKan extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.KUKAN_HOSTS);
    }
}
