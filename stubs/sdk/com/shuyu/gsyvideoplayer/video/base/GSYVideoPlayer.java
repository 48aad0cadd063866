// Stand-in for GSYVideoPlayer (not served): a player view bound to the shared GSYVideoManager.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops and releases whatever plays. */
    public static void releaseAllVideos() {
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    protected GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    @Override
    protected void releaseVideos() {
        GSYVideoManager.releaseAllVideos();
    }

    /** The fullscreen copy while one is open, else this player. */
    @Override
    public GSYVideoPlayer getCurrentPlayer() {
        GSYVideoPlayer full = getFullWindowPlayer();
        return full != null ? full : this;
    }

    @Override
    public GSYVideoPlayer getFullWindowPlayer() {
        GSYBaseVideoPlayer full = findFullPlayer(CommonUtil.scanForActivity(getContext()));
        return full instanceof GSYVideoPlayer ? (GSYVideoPlayer) full : null;
    }

    /** This stand-in has no small floating window of its own. */
    @Override
    public GSYVideoPlayer getSmallWindowPlayer() {
        return null;
    }
}
