/*
 * Keeps process-wide static state for anime details: a map from detail link to a soft reference of
 * the detail, plus two flags. putDetail stores a detail under its link and replaces any earlier
 * entry through removeDetail. getDetail returns the cached detail only while the garbage collector
 * has not cleared the reference. All three methods catch and print exceptions rather than throw,
 * and none synchronizes access to the shared map.
 */
package info.zalbebex.pro;

import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.util.EmptyUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AnimeConfig  {

    /**
     * Soft references let the collector reclaim details under memory pressure, so a key that is
     * present can still yield null.
     */
    public static HashMap<String, SoftReference<AnimeDetail>> detailCache = new HashMap<>();
    public static boolean cacheEnabled = false;
    /**
     * Set when the reading history changed, so history lists know to reload.
     */
    public static boolean historyUpdated = false;

    public static AnimeDetail getDetail(final String detailLink) {
        if (detailCache==null){
            return null;
        }
        try {
            if (!detailCache.containsKey(detailLink)){
                return null;
            }
            SoftReference<AnimeDetail> clipboard = detailCache.get(detailLink);
            if (clipboard!=null && clipboard.get()!=null){
                return clipboard.get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void putDetail(final AnimeDetail videoDetail) {
        // Details with an empty link are not cached, because the link is the map key.
        if (EmptyUtil.isEmpty(videoDetail.getLink())){
            return;
        }
        try {
            if (detailCache ==null){
                detailCache = new HashMap<>();
            }
            if (detailCache.containsKey(videoDetail.getLink())){
                removeDetail(videoDetail.getLink());
            }
            detailCache.put(videoDetail.getLink(),new SoftReference<>(videoDetail));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeDetail(String detailLink) {
        if (detailCache==null){
            return;
        }
        try {
            if (!detailCache.containsKey(detailLink)){
                return;
            }
            SoftReference<AnimeDetail> clipboard = detailCache.get(detailLink);
            if (clipboard!=null){
                clipboard.clear();
            }
            detailCache.remove(detailLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
