/*
 * Stores one integer seek step in the "seek" preferences; getSeek returns 15 when none was saved.
 */
package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.util.SPUtils;

public class DefaultSeekCache {

    // 保存快进快退时间
    public static void setSeek(int seek) {
        SPUtils.getInstance("seek").putInt("seek", seek);
    }

    // 获取快进快退时间
    public static int getSeek() {
        return SPUtils.getInstance("seek").getInt("seek", 15);
    }

}
