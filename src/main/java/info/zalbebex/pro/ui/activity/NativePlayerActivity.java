package info.zalbebex.pro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.ui.view.LiveVideoPlayer;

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
