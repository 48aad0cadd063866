package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source on Api.SCRIPT_RENDERED_HOST and Api.JS_PAGE_HOST (chapters rendered in the reader's
 * WebView); its pages follow the ComicParse markup.
 */
public class YYDS extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.SCRIPT_RENDERED_HOST, Api.JS_PAGE_HOST);
    }
}
