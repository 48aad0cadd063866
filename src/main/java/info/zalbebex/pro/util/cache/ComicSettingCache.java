/*
 * Persists comic settings in the "COMIC_SETTING_NEW" preferences: the home tab index, a
 * ComicSetting stored as JSON under a key of the same name, and a line index that getLineUrl maps
 * onto the '|'-separated Api.COMIC_LINE_URLS.
 */
package info.zalbebex.pro.util.cache;

import com.google.gson.Gson;

import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.mvp.model.entity.ComicSetting;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SPUtils;

public class ComicSettingCache {

    // 保存漫画首页选项卡
    public static void setHomePage(int homePage) {
        // Values above 3 are dropped without saving; 0 and negatives are not checked and are
        // stored.
        if (homePage>3){
            return;
        }
        SPUtils.getInstance("COMIC_SETTING_NEW").putInt("COMIC_HOME_PAGE", homePage);
    }

    // 获取漫画首页选项卡
    public static int getHomePage() {
        int homePage = SPUtils.getInstance("COMIC_SETTING_NEW").getInt("COMIC_HOME_PAGE", 1);
        // A stored value above 3 reads as 1, the same as the default when nothing was saved.
        if (homePage>3){
            homePage=1;
        }
        return homePage;
    }

    // 保存漫画设置
    public static void saveComicSetting(ComicSetting comicSetting) {
        SPUtils.getInstance("COMIC_SETTING_NEW").putString("COMIC_SETTING_NEW", new Gson().toJson(comicSetting));
    }

    // 获取漫画设置
    public static ComicSetting getComicSetting() {
        String comicConfig = SPUtils.getInstance("COMIC_SETTING_NEW").getString("COMIC_SETTING_NEW");
        ComicSetting comicSetting;
        if (EmptyUtil.isEmpty(comicConfig)) {
            comicSetting = new ComicSetting();
        } else {
            try {
                // Malformed JSON falls back to a default ComicSetting instead of throwing.
                comicSetting = new Gson().fromJson(comicConfig, ComicSetting.class);
            } catch (Exception e) {
                comicSetting = new ComicSetting();
                e.printStackTrace();
            }

        }
        return comicSetting;
    }

    // 保存线路
    public static void setLinePosition(int position) {
        SPUtils.getInstance("COMIC_SETTING_NEW").putInt("LINE_POSITION", position);
    }

    // 获取线路
    public static int getLinePosition() {
        return SPUtils.getInstance("COMIC_SETTING_NEW").getInt("LINE_POSITION", 0);
    }

    /**
     * 获取线路站点
     *
     * @return 返回线路
     */
    public static String getLineUrl() {
        // The bar is escaped because split takes a regular expression.
        String[] urlS = Api.COMIC_LINE_URLS.split("\\|");
        // split drops trailing empty parts, so a value made only of separators yields an empty
        // array and null here.
        if (EmptyUtil.isEmpty(urlS)) {
            return null;
        }
        int linePosition = getLinePosition();
        // Example with "a|b": position 1 returns b, while position 5 returns the first URL a
        // instead of going out of range.
        if (linePosition >= urlS.length) {
            return urlS[0];
        } else {
            return urlS[linePosition];
        }
    }

}
