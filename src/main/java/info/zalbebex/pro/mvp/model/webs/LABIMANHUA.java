package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.ApiComic;

/**
 * Comic source 蜡笔漫画 on the origins of ApiComic.LABI_HOSTS (chapters rendered in the reader's
 * WebView); its pages follow the ComicParse markup.
 */
public class LABIMANHUA extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, ApiComic.LABI_HOSTS);
    }
}
