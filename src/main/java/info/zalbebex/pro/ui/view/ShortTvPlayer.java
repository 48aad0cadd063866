package info.zalbebex.pro.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Player of one page of the short-video lists. It hides the widgets a list page does not use
 * and can show its loading state while the page waits for its next video.
 */
public class ShortTvPlayer extends StandardGSYVideoPlayer {

    public ShortTvPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ShortTvPlayer(Context context) {
        super(context);
    }

    public ShortTvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the thin progress bar under the video and the lock button.
     */
    public void hideExtraWidgets() {
        setViewShowState(mBottomProgressBar, GONE);
        setViewShowState(mLockScreen, GONE);
    }

    /**
     * Switches the controls to the loading state.
     */
    public void showLoading() {
        changeUiToPreparingShow();
    }
}
