/*
 * Extends the GSY standard player with a skin for live and episode playback. init looks up the
 * extra views of video_layout_live, wires their clicks, and registers one callback that tracks
 * preparation, fullscreen entry and exit, errors and auto-completion. The prepared flag is set by
 * that onPrepared callback and copied by cloneParams, and it gates picture-in-picture, casting,
 * orientation following and release. Most clicks do not act locally: they post string-tagged
 * EventBus events (COLLECT, ENTER_PIP, SWITCH_VIDEO_SOURCE, SELECT_PLAY_METHOD) for the hosting
 * screen to handle. The changeUiTo* overrides keep the fail layout, the complete layout and the
 * PiP button in step with the base class's states.
 */
package info.zalbebex.pro.ui.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.privenix.core.eventbus.EventBus;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.ui.fragment.PreviewImageFragment;
import info.zalbebex.pro.ui.view.floatUtil.FloatWindow;
import info.zalbebex.pro.ui.view.floatUtil.FloatingLivePlayer;
import info.zalbebex.pro.ui.view.floatUtil.FloatingPlayer;
import info.zalbebex.pro.util.DialogUtil;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.TimeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.TxAdUtils;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.androidupnp.Config;
import info.zalbebex.pro.util.androidupnp.ui.ScreeningActivity;
import info.zalbebex.pro.util.cache.DefaultSeekCache;
import info.zalbebex.pro.util.cache.PlayerCache;
import info.zalbebex.pro.util.cache.UserCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

import moe.codeest.enviews.ENDownloadView;

/**
 * Fullscreen runs on a separate LiveVideoPlayer instance, returned by startWindowFullscreen and
 * reached through getFullWindowPlayer. Per-instance fields therefore have to be copied in
 * cloneParams to carry across the switch.
 */
public class LiveVideoPlayer extends StandardGSYVideoPlayer {
    /**
     * Lets the host react to playback outcomes; only one listener is held, and releaseResources
     * clears it.
     */
    public interface EventListener {
        /**
         * Called from the onPrepared callback after prepared has been set and the bottom bar
         * shown.
         */
        void onPrepared3();

        /**
         * Receives the failing URL and the raw callback arguments after the base error handling
         * has run.
         */
        void onPlayError(String url, Object... objects);
    }

    public TextView navigationTitle;
    public TextView netSpeedText;
    public TextView switchText;
    public TextView timeText;
    public TextView speedText;
    public TextView retryText;
    public TextView nextText;
    public TextView switchSourceText;

    public ImageView playLastImage;
    public ImageView enterPipImage;
    public ImageView downloadImage;

    public LinearLayout bottomBar;
    public LinearLayout failLayout;
    public LinearLayout completeLayout;

    QMUIFloatLayout linesLayout;
    public ImageView collectImage;
    public ImageView moreImage;
    public ImageView tvImage;
    public ImageView screenshotImage;
    OrientationUtils orientationUtils;
    MaterialDialog thirdPartyDialog;
    /**
     * Decides whether the top container gets status-bar padding. It is read from
     * PlayerCache.getShowInStatus in init and again on quitting fullscreen, and applyTopPadding
     * acts only when it is true.
     */
    Boolean topPaddingEnabled = null;
    Boolean pendingFlag = null;
    private float defaultScale = 1f;
    private int gestureState = 0;
    /**
     * Copied to the target instance in cloneParams.
     */
    private float speedRatio = 2.9f;
    /**
     * Seek setting taken from DefaultSeekCache; init reads it again.
     */
    public int seekCacheSize = DefaultSeekCache.getSeek();
    /**
     * Hour:minute format for timeText, which is shown only in fullscreen.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Becomes true once the stream reports prepared; PiP, casting and enabling orientation
     * following all require it.
     */
    private Boolean prepared = false;
    /**
     * URL whose preparation started most recently; setCurrentPlayUrl can also overwrite it.
     */
    private String playUrl;
    private EventListener eventListener;

    public LiveVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LiveVideoPlayer(Context context) {
        super(context);
    }

    public LiveVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the base setup first so that its views exist, then looks up this layout's extra views
     * by id. The listener wiring further down dereferences these views, so it assumes every id is
     * present in the layout.
     */
    @Override
    protected void init(final Context context) {
        super.init(context);
        seekCacheSize = DefaultSeekCache.getSeek();
        navigationTitle = this.findViewById(R.id.tv_progress);
        linesLayout = this.findViewById(R.id.qfl_lines);
        bottomBar = this.findViewById(R.id.ll_bottom_bar);
        collectImage = this.findViewById(R.id.iv_collect);
        moreImage = this.findViewById(R.id.iv_more);
        tvImage = this.findViewById(R.id.iv_tv);
        netSpeedText = this.findViewById(R.id.tv_net_speed);
        switchText = this.findViewById(R.id.tv_switch);
        playLastImage = this.findViewById(R.id.iv_play_last);
        screenshotImage = this.findViewById(R.id.iv_screenshot);
        timeText = this.findViewById(R.id.tv_time);
        speedText = this.findViewById(R.id.tv_speed);
        enterPipImage = this.findViewById(R.id.enterPip);
        failLayout = this.findViewById(R.id.ll_fail);
        completeLayout = this.findViewById(R.id.ll_complete);
        retryText = this.findViewById(R.id.tv_retry);
        nextText = this.findViewById(R.id.tv_next);
        downloadImage = this.findViewById(R.id.iv_download);
        switchSourceText = this.findViewById(R.id.tv_switch_source);
        // Keeps the player from being released when audio focus is lost.
        setReleaseWhenLossAudio(false);
        // Floating players get no OrientationUtils, which is why every later use checks for null.
        // For other players, rotation stays disabled until onPrepared enables it, and the cast
        // requires the context to be an Activity.
        if (!(this instanceof FloatingLivePlayer)) {
            orientationUtils = new OrientationUtils((Activity) context, this);
            orientationUtils.setEnable(false);
            orientationUtils.setRotateWithSystem(false);
        }
        setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                // Auto-advance needs both a play menu popup to pick the next episode and the
                // user's auto-next setting. The bottom controls are hidden before the popup is
                // asked to play on.
                if (playMenuPopup == null) {
                    return;
                }
                if (!PlayerCache.getAutoNext()) {
                    return;
                }
                setViewShowState(mBottomContainer, INVISIBLE);
                playMenuPopup.playNextEpisode();
            }

            // Adjusts the separate fullscreen instance, not this one: its screenshot button
            // appears and both of its bars get 40dp side padding.
            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                super.onEnterFullscreen(url, objects);
                LiveVideoPlayer video = (LiveVideoPlayer) getFullWindowPlayer();
                if (video != null) {
                    video.screenshotImage.setVisibility(VISIBLE);
                    video.bottomBar.setPadding(SizeUtils.dp2px(40), 0, SizeUtils.dp2px(40), 0);
                    video.mTopContainer.setPadding(SizeUtils.dp2px(40), 0, SizeUtils.dp2px(40), 0);
                }
            }

            // Each tap on blank space in fullscreen refreshes the clock on the fullscreen
            // instance, so the time shown is updated per tap rather than continuously.
            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {
                super.onClickBlankFullscreen(url, objects);
                LiveVideoPlayer video = (LiveVideoPlayer) getFullWindowPlayer();
                if (video != null) {
                    video.timeText.setText(TimeUtils.millis2String(System.currentTimeMillis(), timeFormat));
                }
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // A successful preparation resets the shared retry counter. It also stores the URL
                // in Config.playUrl, the same global that onCastClick sets before opening
                // ScreeningActivity.
                Constants.retryCount = 0;
                if (orientationUtils != null) {
                    orientationUtils.setEnable(true);
                }
                prepared = true;
                bottomBar.setVisibility(VISIBLE);
                Config.playUrl = mOriginUrl;
                if (eventListener != null) {
                    eventListener.onPrepared3();
                }
            }

            // Records the URL whose preparation began; getPlayUrl returns it.
            @Override
            public void onStartPrepared(String url, Object... objects) {
                super.onStartPrepared(url, objects);
                playUrl = url;
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
                if (eventListener != null) {
                    eventListener.onPlayError(url, objects);
                }
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                // The padding setting is re-read before the base handling so that later
                // applyTopPadding calls use the current value. backToProtVideo then restores the
                // orientation.
                topPaddingEnabled = PlayerCache.getShowInStatus();
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
            }
        });
        // Locking the screen turns orientation following off, and unlocking turns it back on.
        setLockClickListener((view, lock) -> onLockChanged(view, lock));
        // From portrait, resolveByClick rotates the activity before the fullscreen window is
        // created.
        getFullscreenButton().setOnClickListener(view -> onFullscreenClick(context, view));

        collectImage.setOnClickListener(view -> onCollectClick(view));

        tvImage.setOnClickListener(view -> onCastClick(context, view));

        playLastImage.setOnClickListener(view -> onPlayMenuClick(view));

        this.getTitleTextView().setVisibility(View.VISIBLE);
        this.getBackButton().setVisibility(View.VISIBLE);

        // Turns off the base touch-widget mode and requires the lock button in fullscreen.
        setIsTouchWiget(false);

        setNeedLockFull(true);

        screenshotImage.setOnClickListener(view -> onScreenshotClick(context, view));

        //设置返回键
        this.getBackButton().setOnClickListener(view -> onBackClick(view));
        moreImage.setOnClickListener(view -> showThirdPartyDialog(view));
        // The cached status-bar setting decides whether the top padding is applied. The bottom
        // progress bar is hidden here and again every time the widgets are hidden.
        topPaddingEnabled = PlayerCache.getShowInStatus();
        applyTopPadding();
        setViewShowState(mBottomProgressBar, GONE);
        // The fail layout and the retry text both restart playback through startButtonLogic, and
        // the next text asks the play menu popup for the next episode.
        failLayout.setOnClickListener(view -> onStartClick(view));
        retryText.setOnClickListener(view -> onRetryClick(view));
        nextText.setOnClickListener(view -> showPlayMenu(view));
        switchSourceText.setOnClickListener(LiveVideoPlayer::onSwitchSourceClick);
        enterPipImage.setOnClickListener(view -> onEnterPipClick(view));
    }


    /**
     * Called on the instance being enlarged. The returned player is the new fullscreen instance:
     * it shows the bottom bar and the clock and hides the line list, the switch text and the
     * play-last button. A null result is returned unchanged.
     */
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        LiveVideoPlayer player = (LiveVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        if (player != null) {
            player.bottomBar.setVisibility(VISIBLE);
            player.linesLayout.setVisibility(GONE);
            player.switchText.setVisibility(GONE);
            player.playLastImage.setVisibility(GONE);
            player.timeText.setVisibility(VISIBLE);
            player.timeText.setText(TimeUtils.millis2String(System.currentTimeMillis(), timeFormat));
        }
        return player;
    }

    /**
     * Restores the small-window layout. Any open popup is closed, the line list reappears only if
     * it has entries, fullscreen-only items are hidden, the more button switches to
     * menuClickListener, and the top padding is reapplied.
     */
    @Override
    protected void backToNormal() {
        super.backToNormal();
        dismissPlayPopup();
        if (linesLayout.getChildCount() > 0) {
            linesLayout.setVisibility(VISIBLE);
        }
        switchText.setVisibility(GONE);
        timeText.setVisibility(GONE);
        playLastImage.setVisibility(GONE);
        moreImage.setOnClickListener(menuClickListener);
        applyTopPadding();
    }

    /**
     * Returns true when a showing popup was dismissed, and false when there was nothing to close.
     */
    public boolean dismissPlayPopup() {
        if (playPopup != null && playPopup.isShowing()) {
            playPopup.animateDismiss();
            return true;
        }
        return false;
    }

    /**
     * The padding is the status bar height minus 5dp, applied only when
     * UIHelper.applyDeviceWorkaround agrees. For example, a 72px status bar at density 3 gives 72
     * - 15 = 57px. When the flag is off, the existing padding is left as it is.
     */
    private void applyTopPadding() {
        if (topPaddingEnabled != true) {
            return;
        }
        if (UIHelper.applyDeviceWorkaround()) {
            mTopContainer.setPadding(0, (UIHelper.getStatusBarHeight() - SizeUtils.dp2px(5)), 0, 0);
        }
    }

    /**
     * playPopup is closed by dismissPlayPopup. playMenuPopup drives next-episode playback and is
     * shared with the other instance in cloneParams.
     */
    PlayMenuPopupWindow playPopup;
    PlayMenuPopupWindow playMenuPopup;

    /**
     * Builds the dialog on first use and reuses it afterwards; the items are third-party player,
     * open in browser and share. onThirdPartyClick uses the same cached field, so whichever method
     * builds it first supplies the callback, and both callbacks post the picked index as
     * SELECT_PLAY_METHOD.
     */
    private void showThirdPartyDialog(View viewIn) {
        if (thirdPartyDialog == null) {
            thirdPartyDialog = new MaterialDialog.Builder(getContext())
                    .items("第三方播放器", "浏览器打开",
                            "分享动漫")
                    .itemsCallback(LiveVideoPlayer::onPlayMethodPicked)
                    .build();
        }
        thirdPartyDialog.show();
    }

    /**
     * Does nothing until a play menu popup has been attached.
     */
    private void showPlayMenu(View viewIn) {
        if (playMenuPopup == null) {
            return;
        }
        setViewShowState(mBottomContainer, INVISIBLE);
        playMenuPopup.playNextEpisode();
    }

    /**
     * Posts an empty payload; subscribers act on the tag alone.
     */
    private static void onSwitchSourceClick(View viewIn) {
        EventBus.getDefault().post("", "SWITCH_VIDEO_SOURCE");
    }

    /**
     * PiP is refused before preparation. Otherwise the controls and the lock are hidden first, and
     * the host performs the actual switch when it receives ENTER_PIP.
     */
    private void onEnterPipClick(View viewIn) {
        if (!prepared) {
            ToastComponent.showInfoMessage("请播放成功后再切换到小窗模式~");
            return;
        }
        hideAllWidget();
        mLockScreen.setVisibility(GONE);
        EventBus.getDefault().post("", "ENTER_PIP");
    }

    /**
     * Beyond the base hiding, the PiP button and the bottom progress bar are always hidden. Before
     * preparation the bottom container stays visible, so controls remain reachable while loading
     * or after a failure.
     */
    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        if (!prepared) {
            mBottomContainer.setVisibility(VISIBLE);
        }
        enterPipImage.setVisibility(GONE);
        hideBottomProgressBar();
    }

    private void hideBottomProgressBar() {
        setViewShowState(mBottomProgressBar, GONE);
    }

    /**
     * Called from changeUiToNormal and changeUiToPlayingShow, the only overrides here that show
     * the PiP button.
     */
    public void showEnterPipButton() {
        enterPipImage.setVisibility(VISIBLE);
    }

    /**
     * Installed on the more button by backToNormal and copied by cloneParams; it opens the same
     * cached dialog as showThirdPartyDialog.
     */
    private View.OnClickListener menuClickListener = this::onThirdPartyClick;

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_live;
    }

    @Override
    protected int getBrightnessLayoutId() {
        return R.layout.custom_video_brightness;
    }

    @Override
    public int getShrinkImageRes() {
        return R.drawable.icon_video_small;
    }

    @Override
    public int getEnlargeImageRes() {
        return R.drawable.icon_video_full;
    }

    @Override
    protected void clickStartIcon() {
        if (this instanceof FloatingLivePlayer) {
            super.clickStartIcon();
        } else {
            super.clickStartIcon();
        }
    }

    /**
     * Orientation following resumes only if the stream had already prepared, while pausing always
     * turns it off.
     */
    @Override
    public void onVideoResume(boolean seek) {
        super.onVideoResume(seek);
        if (orientationUtils == null) {
            return;
        }
        if (prepared) {
            orientationUtils.setEnable(true);
        }
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
        if (orientationUtils == null) {
            return;
        }
        orientationUtils.setEnable(false);
    }

    /**
     * Position drags are ignored here; only volume and brightness are handled. Distances are
     * scaled against curWidth, which is mScreenWidth in landscape and mScreenHeight otherwise.
     */
    @Override
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        CommonUtil.getCurrentScreenLand((Activity) getActivityContext());
        int curWidth = (CommonUtil.getCurrentScreenLand((Activity) getActivityContext())) ? mScreenWidth : mScreenHeight;
        // Horizontal seeking is not handled here; only volume and brightness gestures are
        if (!mChangePosition) {
            if (mChangeVolume) {
                // After the negation, a positive value raises the volume.
                deltaY = -deltaY;
                int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Volume is set absolutely from the level at gesture start, at three full stream
                // ranges per curWidth of travel. With max 15, curWidth 1080 and deltaY 100, deltaV
                // is (int)(4500/1080) = 4, so a start level of 6 becomes 10.
                int deltaV = (int) (max * deltaY * 3.0f / curWidth);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaV, 0);
                // The start level uses integer division: 6*100/15 = 40, plus 3*100*100/1080 ≈
                // 27.8, truncated to 67. The result is not clamped to 0..100 here.
                int volumePercent = (int) (mGestureDownVolume * 100 / max + 3.0f * deltaY * 100 / curWidth);
                showVolumeDialog(-deltaY, volumePercent);
            } else if (!mChangePosition && mBrightness) {
                // Brightness moves in steps. A drag of more than 10 pixels is applied as a
                // fraction of curWidth, and mDownY moves to y so that the next step is measured
                // from here.
                if (Math.abs(deltaY) > 10) {
                    onBrightnessSlide(-deltaY / curWidth);
                    mDownY = y;
                }
            }
        }

    }

    /**
     * No seek is applied on release. After a position drag, while a manager exists and the state
     * is playing or paused, the method returns before reaching any callback.
     */
    @Override
    protected void touchSurfaceUp() {
        mTouchingProgressBar = false;
        dismissProgressDialog();
        dismissVolumeDialog();
        dismissBrightnessDialog();
        if (mChangePosition) {
            if (getGSYVideoManager() != null && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
                return;
            }
        }
        // Brightness takes precedence over volume. Each one reports to the shared callback only
        // when this player is the current media listener.
        if (mBrightness) {
            if (mVideoAllCallBack != null) {
                if (isCurrentMediaListener()) {
                    Debuger.printfLog("onTouchScreenSeekLight");
                    mVideoAllCallBack.onTouchScreenSeekLight(mOriginUrl, mTitle, this);
                }
            }
        } else if (mChangeVolume) {
            if (mVideoAllCallBack != null) {
                if (isCurrentMediaListener()) {
                    Debuger.printfLog("onTouchScreenSeekVolume");
                    mVideoAllCallBack.onTouchScreenSeekVolume(mOriginUrl, mTitle, this);
                }
            }
        }
    }


    /**
     * After the base state handling, an activity in PiP gets every overlay hidden so that only the
     * video shows. The API 24 check is needed because isInPictureInPictureMode exists only from
     * that level, and a null or non-Activity context returns early.
     */
    @Override
    protected void resolveUIState(int state) {
        super.resolveUIState(state);
        if (mContext == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (!(mContext instanceof Activity)) {
            return;
        }

        if (((Activity) mContext).isInPictureInPictureMode()) {
            setViewShowState(mTopContainer, GONE);
            setViewShowState(mBottomContainer, GONE);
            setViewShowState(mStartButton, INVISIBLE);
            setViewShowState(failLayout, INVISIBLE);
            setViewShowState(mThumbImageViewLayout, INVISIBLE);
            setViewShowState(mBottomProgressBar, INVISIBLE);
            setViewShowState(mLockScreen, GONE);
            enterPipImage.setVisibility(GONE);
            completeLayout.setVisibility(GONE);
        }
    }


    /**
     * The normal state clears both overlays and is one of the two states that show the PiP button.
     */
    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        showEnterPipButton();
    }


    /**
     * Both players must be LiveVideoPlayer instances, or the casts throw. The target gets the
     * prepared flag, the padding setting and the speed label, and its top padding is zeroed. The
     * play menu and the more-button listener are shared by reference, and the source's bottom
     * progress bar is hidden.
     */
    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        LiveVideoPlayer sf = (LiveVideoPlayer) from;
        LiveVideoPlayer st = (LiveVideoPlayer) to;
        st.prepared = sf.prepared;
        st.topPaddingEnabled = sf.topPaddingEnabled;
        st.speedRatio = sf.speedRatio;
        

        st.speedText.setText(sf.speedText.getText());
        st.mTopContainer.setPadding(0, 0, 0, 0);

        st.menuClickListener = sf.menuClickListener;
        st.playMenuPopup = sf.playMenuPopup;

        sf.mBottomProgressBar.setVisibility(GONE);

    }

    //子类实现部分显示，部分不显示
    @Override
    protected void changeUiToError() {
        // In the error state the controls and the thumbnail stay visible, while the start button,
        // bottom bar and PiP button are hidden and the fail layout is shown. The lock button
        // appears only in fullscreen when locking is required.
        Debuger.printfLog("changeUiToError");
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, GONE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        setViewShowState(bottomBar, INVISIBLE);
        setViewShowState(enterPipImage, INVISIBLE);
        setViewShowState(failLayout, VISIBLE);
        setViewShowState(completeLayout, INVISIBLE);

        // The loading view is reset only when it is the animated download view.
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        updateStartImage();
    }

    @Override
    public void changeTextureViewShowType() {
        super.changeTextureViewShowType();
    }

    /**
     * The remaining overrides all hide the fail and complete layouts around the base call and hide
     * the PiP button, with two exceptions. Playing-show shows the PiP button and the bottom bar,
     * and complete-show shows the complete layout.
     */
    @Override
    protected void changeUiToClear() {
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        super.changeUiToClear();
        enterPipImage.setVisibility(GONE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        setViewShowState(bottomBar, VISIBLE);
        super.changeUiToPlayingShow();
        showEnterPipButton();
    }

    @Override
    protected void changeUiToPauseShow() {
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        enterPipImage.setVisibility(GONE);
        super.changeUiToPauseShow();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        failLayout.setVisibility(GONE);
        enterPipImage.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        super.changeUiToPlayingBufferingShow();
    }

    @Override
    protected void changeUiToPreparingShow() {
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        super.changeUiToPreparingShow();
        enterPipImage.setVisibility(GONE);
    }

    /**
     * Completion shows completeLayout and hides the start button after the base call has set its
     * state.
     */
    @Override
    protected void changeUiToCompleteShow() {
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(VISIBLE);
        super.changeUiToCompleteShow();
        setViewShowState(mStartButton, GONE);
        enterPipImage.setVisibility(GONE);
    }

    @Override
    protected void changeUiToCompleteClear() {
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        super.changeUiToCompleteClear();
        setViewShowState(mStartButton, GONE);
        enterPipImage.setVisibility(GONE);
    }

    @Override
    protected void changeUiToPauseClear() {
        failLayout.setVisibility(GONE);
        enterPipImage.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        super.changeUiToPauseClear();
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        super.changeUiToPlayingBufferingClear();
        enterPipImage.setVisibility(GONE);
    }

    @Override
    protected void showBrightnessDialog(float percent) {
        super.showBrightnessDialog(percent);
        enterPipImage.setVisibility(GONE);
    }

    /**
     * Hides every overlay. The loading indicator's visibility is not changed, and it is only reset
     * when it is the download view.
     */
    @Override
    protected void changeUiToPrepareingClear() {
        Debuger.printfLog("changeUiToPrepareingClear");
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
    }

    /**
     * Re-hides the bottom progress bar after each toggle of the base UI.
     */
    @Override
    protected void onClickUiToggle(MotionEvent e) {
        super.onClickUiToggle(e);
        hideBottomProgressBar();
    }

    MotionEvent lastMotionEvent = null;

    public String getPlayUrl() {
        return playUrl;
    }

    public Boolean getPrepared() {
        return prepared;
    }

    /**
     * The pause icon appears only while playing; the error state and every other state show the
     * play icon.
     */
    @Override
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.icon_video_pause);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.icon_video_play);
            } else {
                imageView.setImageResource(R.drawable.icon_video_play);
            }
        }

    }

    /**
     * Fullscreen instances show the bottom bar again on each start. The null check covers a call
     * made before the views are bound.
     */
    @Override
    public void startPlayLogic() {
        super.startPlayLogic();
        if (bottomBar == null) return;
        if (isIfCurrentIsFullscreen()) {
            bottomBar.setVisibility(VISIBLE);
        }
    }

    private void onStartClick(View viewIn) {
        startButtonLogic();
    }

    private void onRetryClick(View viewIn) {
        startButtonLogic();
    }

    /**
     * Locking turns orientation following off, and unlocking turns it on even if the stream has
     * not prepared.
     */
    private void onLockChanged(View viewIn, boolean enabled) {
        if (orientationUtils != null) {
            orientationUtils.setEnable(!enabled);
        }
    }

    /**
     * Only a portrait screen is rotated first; in landscape the fullscreen window opens directly.
     */
    private void onFullscreenClick(Context context, View view) {
        if (ScreenUtils.isPortrait() && orientationUtils != null) {
            orientationUtils.resolveByClick();
        }
        startWindowFullscreen(context, true, true);
    }

    private static void onCollectClick(View viewIn) {
        EventBus.getDefault().post("", "COLLECT");
    }

    /**
     * Casting is limited to active VIP users, and other users are sent to the payment page. It
     * also needs a URL and a prepared stream. The URL goes into the global Config.playUrl, and the
     * duration is passed as an extra to ScreeningActivity.
     */
    private void onCastClick(Context context, View view) {
        if (!UserCache.isVipActive()) {
            UIHelper.openPayPage(context);
            return;
        }
        if (EmptyUtil.isEmpty(this.mOriginUrl) || !prepared) {
            Toast.makeText(mContext, "请播放成功后再投屏", Toast.LENGTH_SHORT).show();
        } else {
            Config.playUrl = this.mOriginUrl;
            context.startActivity(new Intent(context, ScreeningActivity.class).putExtra("duration", getDuration()));
        }
    }

    /**
     * Behaves like showPlayMenu, except that the bottom container is hidden even when no popup
     * exists.
     */
    private void onPlayMenuClick(View viewIn) {
        setViewShowState(mBottomContainer, INVISIBLE);
        if (playMenuPopup != null) {
            playMenuPopup.playNextEpisode();
        }
    }

    /**
     * Captures the current frame and passes the bitmap, which may be null, to saveScreenshot.
     */
    private void onScreenshotClick(Context context, View v) {
        taskShotPic(bitmap -> saveScreenshot(context, bitmap), true);
    }

    private void onBackClick(View viewIn) {
        ((Activity) getContext()).onBackPressed();
    }

    /**
     * Posts the picked item index: 0 for third-party player, 1 for browser, 2 for share.
     */
    private static void onPlayMethodPicked(MaterialDialog dialog, View view, int i, CharSequence sequence) {
        EventBus.getDefault().post(i, "SELECT_PLAY_METHOD");
    }

    /**
     * Writes the frame as a JPEG at quality 100. From API Q it inserts a MediaStore row under
     * DCIM/DIDI_IMAGES and writes through the returned stream. Earlier versions create
     * Api.imageSavePath if needed and write a millisecond-stamped file there. In both cases the
     * finally block closes the stream and recycles the bitmap, so callers must not use the bitmap
     * afterwards.
     */
    private void saveScreenshot(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            ToastComponent.showError("图片获取失败!");
            return;
        }
        OutputStream fos = null;
        String saveDir = Api.imageSavePath;
        String fileName = saveDir + System.currentTimeMillis() + ".jpg";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/DIDI_IMAGES");
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A null URI means the insert failed; returning skips the write, but the finally
                // block still recycles the bitmap.
                if (uri == null) {
                    ToastComponent.showError("图片保存失败!");
                    return;
                }
                fos = context.getContentResolver().openOutputStream(uri);
            } else {
                File file = new File(saveDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File tempFile = new File(fileName);
                tempFile.createNewFile();
                fos = new FileOutputStream(tempFile);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            ToastComponent.showSuccess("已保存到相册: " + saveDir);
            PreviewImageFragment.scanMediaFile((Activity) getContext(), fileName);

        } catch (IOException e) {
            e.printStackTrace();
            ToastComponent.showError("图片保存失败!");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used as the more button's listener after backToNormal. It shares thirdPartyDialog with
     * showThirdPartyDialog, so once either method has built the dialog, both reuse it.
     */
    private void onThirdPartyClick(View view) {
        if (thirdPartyDialog == null) {
            thirdPartyDialog = new MaterialDialog.Builder(getContext())
                    .items("第三方播放器",
                            "浏览器打开",
                            "分享动漫")
                    .itemsCallback(LiveVideoPlayer::onPlayMethodSelected)
                    .build();
        }
        thirdPartyDialog.show();
    }

    private static void onPlayMethodSelected(MaterialDialog dialog, View view, int i, CharSequence sequence) {
        EventBus.getDefault().post(i, "SELECT_PLAY_METHOD");
    }

    /**
     * Makes the button visible as well as setting the collected or uncollected icon.
     */
    public void setCollect(boolean isCollect) {
        collectImage.setVisibility(VISIBLE);
        collectImage.setImageResource(isCollect ? R.drawable.collect : R.drawable.un_collect);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Overwrites the URL recorded by onStartPrepared.
     */
    public void setCurrentPlayUrl(String url) {
        this.playUrl = url;
    }

    /**
     * Teardown for the host screen, in this order. The orientation listener is released first. The
     * current player is released only if it prepared and is not a floating player. The listener
     * and the dialog are then dropped, all videos are released unless a float window exists, and
     * interstitial ads are destroyed.
     */
    public void releaseResources() {
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        if (prepared && !(getCurrentPlayer() instanceof FloatingPlayer)) {
            getCurrentPlayer().release();
        }
        setEventListener(null);
        DialogUtil.dismiss(thirdPartyDialog);
        if (FloatWindow.get() == null) {
            this.releaseVideos();
        }
        TxAdUtils.destroyInterstitials();
    }

    long touchDownTime = 0;
    float touchDownX = 0;
    float touchDownY = 0;


}
