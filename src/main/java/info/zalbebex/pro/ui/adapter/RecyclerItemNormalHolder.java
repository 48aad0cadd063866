/*
 * Holds one short-video row: a ShortTvPlayer and a download button. bindVideo sets up the player
 * for a URL and list position through a builder that the holder reuses. It also hides the title,
 * back button and extra widgets, and routes the fullscreen button. The download button posts the
 * most recently bound URL on EventBus under "DOWNLOAD_SHORT_VIDEO_POSITION", so a tap before any
 * bind posts null.
 */
package info.zalbebex.pro.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.privenix.core.eventbus.EventBus;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.ShortTvPlayer;

/**
 * 普通ViewHolder
 */
public class RecyclerItemNormalHolder extends RecyclerItemBaseHolder {

    protected Context context;

    ShortTvPlayer videoPlayer;
    ImageView downloadButton;

    GSYVideoOptionBuilder optionBuilder;

    /**
     * Overwritten by each bindVideo, so a recycled holder's download button always refers to its
     * current video.
     */
    String url;

    public RecyclerItemNormalHolder(Context context, View v) {
        super(v);
        this.context = context;
        videoPlayer = v.findViewById(R.id.videoPlayer);

        downloadButton = v.findViewById(R.id.btn_download);
        optionBuilder = new GSYVideoOptionBuilder();

        // Set once per holder; the URL is read from the field at click time, not captured here.
        downloadButton.setOnClickListener(v1 -> {
            EventBus.getDefault().post(url, "DOWNLOAD_SHORT_VIDEO_POSITION");
        });
    }

    /**
     * 点击切换全屏
     */
    static void enterFullscreen(RecyclerItemNormalHolder viewHolder, StandardGSYVideoPlayer videoPlayer) {
        // A static entry point that hands off to the instance method, so the click listener only
        // needs the holder.
        viewHolder.startFullscreenPlayer(videoPlayer);
    }

    /**
     * 全屏幕按键处理
     */
    private void startFullscreenPlayer(StandardGSYVideoPlayer videoPlayer) {
        videoPlayer.startWindowFullscreen(context, true, true);
    }

    public ShortTvPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public void bindVideo(int position, String url) {
        this.url = url;

        // One builder instance is reused, so every option is set again on each bind. The play tag
        // together with the position lets the player manager tell which row owns playback. Videos
        // loop, and touch gestures are off.
        optionBuilder.setIsTouchWiget(false)
                .setUrl(url)
                .setCacheWithPlay(false)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setPlayTag("RecyclerView2List")
                .setLooping(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setPlayPosition(position)
                .build(videoPlayer);

        // The title and back controls are hidden in list rows.
        videoPlayer.getTitleTextView().setVisibility(View.GONE);

        videoPlayer.getBackButton().setVisibility(View.GONE);

        videoPlayer.hideExtraWidgets();

        // The listener is replaced on every bind, so it always targets this holder's player.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterFullscreen(RecyclerItemNormalHolder.this, videoPlayer);
            }
        });
    }
}
