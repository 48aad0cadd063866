package info.zalbebex.pro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.ui.view.LiveVideoPlayer;
import info.zalbebex.pro.ui.view.floatUtil.FloatWindow;
import info.zalbebex.pro.ui.view.floatUtil.FloatingLivePlayer;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.UserCache;

/**
 * Plays one video address full-page in the app's own player (LiveVideoPlayer), from the extras
 * "url" and "title". The floating live player opens it to leave the small window.
 */
public class NativePlayerActivity extends DiBaseActivity {

    LiveVideoPlayer videoPlayer;

    @Override
    protected View provideContentView() {
        FrameLayout parent = new FrameLayout(this);
        parent.setBackgroundColor(0xFF000000);
        videoPlayer = new LiveVideoPlayer(this);
        parent.addView(videoPlayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return parent;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        videoPlayer.setUp(url, true, title);
        videoPlayer.startPlayLogic();
    }

    @Override
    protected void afterCreate() {
    }

    /**
     * The player's small-window button: members get the video in a floating window
     * (FloatingLivePlayer) from the current position, and this page closes.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "ENTER_PIP")
    public void enterFloatWindow(String args) {
        if (!UserCache.isVipActive()) {
            ToastComponent.showError("小窗播放功能需激活会员后使用!");
            UIHelper.openPayPage(this);
            return;
        }
        if (FloatWindow.get() != null) {
            return;
        }
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        FloatingLivePlayer floatingPlayer = new FloatingLivePlayer(getApplicationContext());
        floatingPlayer.setPlayInfo(url, title);
        int width = ScreenUtils.isPortrait() ? ScreenUtils.getScreenWidth() : ScreenUtils.getScreenHeight();
        FloatWindow.with(getApplicationContext())
                .setView(floatingPlayer)
                .setWidth(width).setHeight((int) (width * 0.5625f)).setX(0)
                .setY(1, 0.3f)
                .setMoveType(3)
                .setDesktopShow(false)
                .setMoveStyle(500, new BounceInterpolator())
                .build();
        FloatWindow.get().show();
        floatingPlayer.setUp(url, false, title);
        floatingPlayer.setSeekOnStart(videoPlayer.getCurrentPlayer().getCurrentPositionWhenPlaying());
        floatingPlayer.startPlayLogic();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Full screen is left first; the next back press closes the page.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.getCurrentPlayer().onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.getCurrentPlayer().onVideoResume(false);
        }
    }

    @Override
    protected void onDestroy() {
        if (videoPlayer != null) {
            videoPlayer.releaseResources();
        }
        super.onDestroy();
    }
}
