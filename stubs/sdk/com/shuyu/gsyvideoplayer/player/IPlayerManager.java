// Stand-in for GSYVideoPlayer (not served): one media engine behind the player views.
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.view.Surface;

import java.util.Map;

public interface IPlayerManager {
    /** Starts preparing url; the events go to callback on the main looper. */
    void initVideoPlayer(Context context, String url, Map<String, String> headers, boolean looping,
                         float speed, Callback callback);

    void setSurface(Surface surface);

    void start();

    void pause();

    void seekTo(long position);

    void setSpeed(float speed);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    int getVideoWidth();

    int getVideoHeight();

    void release();

    interface Callback {
        void onPrepared();

        void onCompletion();

        void onError(int what, int extra);

        void onBuffering(boolean start);

        void onBufferingUpdate(int percent);

        void onVideoSizeChanged(int width, int height);
    }
}
