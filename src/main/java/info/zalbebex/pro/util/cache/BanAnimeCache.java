/*
 * Keeps a list of strings as Gson JSON under "ban" in the "anime" preferences.
 */
package info.zalbebex.pro.util.cache;

import com.google.gson.reflect.TypeToken;

import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SPUtils;
import info.zalbebex.pro.util.Utils;

import java.util.List;

/**
 * 被驳回或者禁用的源
 */
public class BanAnimeCache {

    public static List<String> getBanList() {
        String ban = SPUtils.getInstance("anime").getString("ban");
        if (EmptyUtil.isEmpty(ban)) {
            // Returns null, not an empty list, when nothing is stored, so callers must check for
            // null.
            return null;
        }
        // The TypeToken keeps the List<String> element type that erasure would otherwise drop.
        return Utils.getGson().fromJson(ban, new TypeToken<List<String>>() {
        }.getType());
    }

    public static void saveBanList(List<String> ban) {
        SPUtils.getInstance("anime").putString("ban", Utils.getGson().toJson(ban));
    }

}
