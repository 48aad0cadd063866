package info.zalbebex.pro.mvp.model.webs;

import info.zalbebex.pro.http.api.Api;

/**
 * Comic source COCO漫画 at Api.COCO_URL; its pages follow the ComicParse markup.
 */
public class CoCo extends ComicParse {

    public static boolean isTureAddress(String url) {
        return matches(url, Api.COCO_URL);
    }
}
