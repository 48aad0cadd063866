// Stand-in for GSYVideoPlayer (not served): how the video is fitted into the player.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    /** Whole video visible, aspect ratio kept. */
    public static final int SCREEN_TYPE_DEFAULT = 0;

    private static int showType = SCREEN_TYPE_DEFAULT;

    public static int getShowType() {
        return showType;
    }

    public static void setShowType(int type) {
        showType = type;
    }
}
