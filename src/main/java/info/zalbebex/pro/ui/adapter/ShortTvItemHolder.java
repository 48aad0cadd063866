/*
 * Wraps one page of a short-video list around a ShortTvPlayer. bindVideo configures the player,
 * then play or setUpAndPlay loads a URL. bindVideo must run before setUpAndPlay because it stores
 * the title passed to setUp. The pause, resume and load methods return silently when the layout
 * has no player view.
 */
package info.zalbebex.pro.ui.adapter;

import android.content.Context;
import android.view.View;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.privenix.core.eventbus.EventBus;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.ShortTvPlayer;

public class ShortTvItemHolder extends RecyclerItemBaseHolder {

    protected Context context;
    ShortTvPlayer player;
    GSYVideoOptionBuilder gsyVideoOptionBuilder;
    private String title;


    public ShortTvItemHolder(Context context,View view) {
        super(view);
        this.context = context;
        player = view.findViewById(R.id.videoPlayer);
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
    }

    /**
     * Turns the back button into an EventBus post with an empty payload under the
     * "CLICK_VIDEO_BACK_BTN" tag, for any subscriber listening on it.
     */
    private static void onBackClicked(View v) {
        EventBus.getDefault().post("","CLICK_VIDEO_BACK_BTN");
    }

    public ShortTvPlayer getPlayer() {
        return player;
    }

    public void bindVideo(int position,String title) {
        this.title = title;
        // One builder is reused per holder, so each bind overwrites the title and play position.
        // Touch gestures, auto-rotation and looping are off, and full screen locks to landscape.
        gsyVideoOptionBuilder
                .setIsTouchWiget(false)
                .setVideoTitle(title)
                .setCacheWithPlay(true)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setPlayTag("RecyclerView2List")
                .setLooping(false)
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setNeedOrientationUtils(false)
                .setPlayPosition(position)
                .build(player);

        // 覆盖返回按钮
        player.getBackButton().setOnClickListener(view -> onBackClicked(view));
    }


    public void pauseVideo(){
        if(player == null){
            return;
        }
        player.getCurrentPlayer().onVideoPause();
    }

    public void resumeVideo(){
        if(player == null){
            return;
        }
        player.getCurrentPlayer().onVideoResume(false);
    }

    public void releasePlayer(){
        if(player == null){
            return;
        }

        player.showLoading();
    }


    public void play(String url){
        setUpAndPlay(url,true);
    }

    public void setUpAndPlay(String url, boolean autoPlay){
        if(player == null){
            return;
        }
        // The second argument turns on caching while playing, which matches the builder setting.
        player.getCurrentPlayer().setUp(url, true, title);

        if(autoPlay){
            player.getCurrentPlayer().startPlayLogic();
        }
    }
}
