/*
 * Saves and restores the last short-TV play record as Gson JSON in the SHORT_TV SPUtils store.
 */
package info.zalbebex.pro.util.cache;

import com.google.gson.Gson;

import info.zalbebex.pro.mvp.model.entity.ShortTvLastPlay;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SPUtils;

public class ShortTvCache {
    public static ShortTvLastPlay getLastPlay()
    {
        String lastPlay = SPUtils.getInstance("SHORT_TV").getString("Last_Play");
        // Missing or unparsable data yields null rather than a default object, so callers must
        // handle null.
        if(EmptyUtil.isEmpty(lastPlay))
            return null;

        try {
            return new Gson().fromJson(lastPlay, ShortTvLastPlay.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setLastPlay(ShortTvLastPlay o)
    {
        // A null argument is ignored, so this method cannot clear a saved record.
        if(o == null)
            return;
        SPUtils.getInstance("SHORT_TV").putString("Last_Play", new Gson().toJson(o));
    }
}
