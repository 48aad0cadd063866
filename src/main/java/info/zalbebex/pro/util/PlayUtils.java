/*
 * Hands a video address to CoreHelper for playback, logging it first, and shows a long toast
 * returning false instead when the address is empty.
 */
package info.zalbebex.pro.util;

import android.widget.Toast;

import com.privenix.core.utils.LogUtils;

public class PlayUtils {
    public static Boolean playVideo(String videoUrl) {
        if (EmptyUtil.isEmpty(videoUrl)) {
            Toast.makeText(Utils.getContext(), "该视频不支持第三方播放器播放!", Toast.LENGTH_LONG).show();
            return false;
        } else {
            LogUtils.log("play:" + videoUrl);
            return CoreHelper.play(videoUrl, true, "该视频不支持第三方播放器播放!");
        }
    }
}
