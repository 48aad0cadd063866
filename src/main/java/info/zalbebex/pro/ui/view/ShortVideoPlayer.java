/*
 * Full-screen-capable video player view that adds its own overlays to the base standard player: a
 * bottom action bar, a failure panel, a completion panel, a picture-in-picture button, casting,
 * screenshots and a play-method menu. Playback callbacks registered in init record the URL, mark
 * the player as prepared and forward errors and readiness to an optional EventListener. The
 * prepared flag then gates picture-in-picture, casting and release. Most buttons do no work here
 * and only post named events on the shared EventBus for another component to handle. The changeUi
 * overrides hide or show the custom overlays around each base UI state. cloneParams carries this
 * subclass's state to the other player instance used when switching into or out of full screen.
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
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.privenix.core.eventbus.EventBus;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.ui.fragment.PreviewImageFragment;
import info.zalbebex.pro.ui.view.floatUtil.FloatWindow;
import info.zalbebex.pro.ui.view.floatUtil.FloatingPlayer;
import info.zalbebex.pro.util.DialogUtil;
import info.zalbebex.pro.util.EmptyUtil;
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
 * 播放界面
 **/
public class ShortVideoPlayer extends StandardGSYVideoPlayer {

    /**
     * View references bound by id in init. They are public so callers and the full-window copy can
     * toggle them directly.
     */
    public TextView progressText;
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
    /**
     * Container for line choices. backToNormal shows it again only when it holds at least one
     * child.
     */
    QMUIFloatLayout linesLayout;
    public ImageView collectImage;
    public ImageView moreImage;
    public ImageView tvImage;
    public ImageView screenshotImage;
    /**
     * Popup that dismissPlayPopup closes with an animation. It is never created in this class.
     */
    PlayMenuPopupWindow playPopupWindow;
    /**
     * Drives next-episode playback for auto-complete, the next button and the play-last button.
     * Each of those does nothing when it is null. cloneParams shares the same instance with the
     * other player.
     */
    PlayMenuPopupWindow playMenuPopupWindow;
    /**
     * Built lazily on first use and then reused. It is dismissed in releaseAll.
     */
    MaterialDialog menuDialog;

    /**
     * Receives onPrepared5 after a successful prepare and onPlayError after a failure. releaseAll
     * sets it to null so no further callbacks reach the old owner.
     */
    private EventListener eventListener;
    /**
     * Cached copy of the PlayerCache status setting. updateTopPadding unboxes it, so it must be
     * non-null before that runs.
     */
    Boolean playerCacheEnabled;
    Boolean pendingFlag = null;
    /**
     * Last URL reported by onStartPrepared, or set with setCurrentPlayUrl.
     */
    private String playUrl;
    private int stateCode = 0;
    private float aspectRatio = (float) 2.9;
    public int cachedSeekPosition = DefaultSeekCache.getSeek();
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Becomes true in onPrepared and is copied by cloneParams. It gates picture-in-picture,
     * casting, the hideAllWidget behaviour and the release in releaseAll.
     */
    private Boolean prepared = false;

    /**
     * Shared by changeUiToNormal and changeUiToPlayingShow. The PiP button stays hidden in every
     * state that this class handles.
     */
    public void hideEnterPipImage() {
        enterPipImage.setVisibility(GONE);
    }

    /**
     * Callback contract for the screen that hosts this player.
     */
    public interface EventListener {
        void onPlayError(String url, Object... objects);

        void onPrepared5();
    }

    public ShortVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ShortVideoPlayer(Context context) {
        super(context);
    }

    public ShortVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getEnlargeImageRes() {
        return R.drawable.icon_video_full;
    }


    @Override
    public int getShrinkImageRes() {
        return R.drawable.icon_video_small;
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_short;
    }

    @Override
    protected int getBrightnessLayoutId() {
        return R.layout.custom_video_brightness;
    }

    long lastTouchTime = 0;
    float downX = 0;
    float downY = 0;
    MotionEvent downEvent = null;
    private float speed = 1.0f;
    /**
     * Stored as a field so backToNormal can reattach it and cloneParams can hand the same listener
     * to the other player.
     */
    private OnClickListener moreClickListener = v -> onMoreClick(v);


    /**
     * Binds the custom views, registers the playback callbacks, wires each button to its handler
     * and applies the initial top padding. updateTopPadding is called only after
     * playerCacheEnabled is read, because it unboxes that value.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        // Reloads the default seek position from DefaultSeekCache each time the view is
        // initialised.
        cachedSeekPosition = DefaultSeekCache.getSeek();
        progressText = findViewById(R.id.tv_progress);
        linesLayout = findViewById(R.id.qfl_lines);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        collectImage = findViewById(R.id.iv_collect);
        moreImage = findViewById(R.id.iv_more);
        tvImage = findViewById(R.id.iv_tv);
        netSpeedText = findViewById(R.id.tv_net_speed);
        switchText = findViewById(R.id.tv_switch);
        playLastImage = findViewById(R.id.iv_play_last);
        screenshotImage = findViewById(R.id.iv_screenshot);
        timeText = findViewById(R.id.tv_time);
        speedText = findViewById(R.id.tv_speed);

        enterPipImage = findViewById(R.id.enterPip);
        failLayout = findViewById(R.id.ll_fail);
        completeLayout = findViewById(R.id.ll_complete);
        retryText = findViewById(R.id.tv_retry);
        nextText = findViewById(R.id.tv_next);
        downloadImage = findViewById(R.id.iv_download);
        switchSourceText = findViewById(R.id.tv_switch_source);

        // Passing false keeps the player from releasing itself when audio focus is lost.
        setReleaseWhenLossAudio(false);

        setVideoAllCallBack(new GSYSampleCallBack() {

            @Override
            public void onStartPrepared(String url, Object... objects) {
                super.onStartPrepared(url, objects);
                // Records the URL so getPlayUrl reflects the stream that is currently starting.
                playUrl = url;
            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {
                super.onClickBlankFullscreen(url, objects);
                // The clock on the full-window player is set only here and when full screen is
                // entered, so a tap on blank space refreshes it.
                ShortVideoPlayer player = (ShortVideoPlayer) getFullWindowPlayer();
                if (player != null){
                    //设置全屏播放器的时间
                    player.timeText.setText(TimeUtils.millis2String(System.currentTimeMillis(), timeFormat));
                }
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                // Auto-advance needs both a menu popup to play from and the auto-next setting
                // turned on. Otherwise the base completion handling stands.
                if (playMenuPopupWindow == null) {
                    return;
                }
                if (!PlayerCache.getAutoNext()) {
                    return;
                }
                setViewShowState(mBottomContainer, INVISIBLE);
                playMenuPopupWindow.playNextEpisode();
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                // Re-reads the setting before the base handling runs, so any top-padding update
                // during the return to normal uses its current value.
                playerCacheEnabled = PlayerCache.getShowInStatus();
                super.onQuitFullscreen(url, objects);
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                super.onEnterFullscreen(url, objects);
                ShortVideoPlayer player = (ShortVideoPlayer) getFullWindowPlayer();
                if (player != null) {
                    // The screenshot button appears only on the full-window player. Side padding
                    // of 40dp is added to the bottom bar and the top container.
                    player.screenshotImage.setVisibility(VISIBLE);
                    player.bottomBar.setPadding(SizeUtils.dp2px(40), 0, SizeUtils.dp2px(40), 0);
                    player.mTopContainer.setPadding(SizeUtils.dp2px(40), 0, SizeUtils.dp2px(40), 0);
                }
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // A successful prepare resets the global retry counter to zero.
                Constants.retryCount = 0;
                prepared = true;
                bottomBar.setVisibility(VISIBLE);
                // Publishes the source URL for the casting screen. onTvClick also sets it before
                // it opens that screen.
                Config.playUrl = mOriginUrl;
                if (ShortVideoPlayer.this.eventListener != null) {
                    ShortVideoPlayer.this.eventListener.onPrepared5();
                }
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                // The base handling runs first, then the error is forwarded to the listener with
                // the same arguments.
                super.onPlayError(url, objects);
                if (ShortVideoPlayer.this.eventListener != null) {
                    ShortVideoPlayer.this.eventListener.onPlayError(url, objects);
                }
            }
        });
        // Every control handler is a method of this class. Most of them only post a named EventBus
        // event with an empty payload.
        getFullscreenButton().setOnClickListener(v -> onFullscreenClick(context,v));
        collectImage.setOnClickListener((OnClickListener) v -> onCollectClick(v));
        tvImage.setOnClickListener(v -> onTvClick(context,v));
        playLastImage.setOnClickListener(v -> onPlayLastClick(v));
        getTitleTextView().setVisibility(VISIBLE);
        getBackButton().setVisibility(VISIBLE);
        // Turns off base touch gestures on the normal-size view, and makes the lock button
        // available in full screen.
        setIsTouchWiget(false);
        setNeedLockFull(true);
        screenshotImage.setOnClickListener(v -> onScreenshotClick(context,v));
        moreImage.setOnClickListener(v -> showPlayMethodDialog(v));
        playerCacheEnabled = PlayerCache.getShowInStatus();
        // Applies status-bar padding for the first time. backToNormal applies it again.
        updateTopPadding();
        setViewShowState(mBottomProgressBar, GONE);
        failLayout.setOnClickListener(listener -> onFailLayoutClick(listener));
        retryText.setOnClickListener(listener -> onRetryClick(listener));
        nextText.setOnClickListener(listener -> onNextClick(listener));
        switchSourceText.setOnClickListener(listener -> onSwitchSourceClick(listener));
        enterPipImage.setOnClickListener(listener -> onEnterPipClick(listener));
    }

    /**
     * Tapping the failure panel and tapping retry both restart playback through the base start
     * logic.
     */
    private void onFailLayoutClick(View view) {
        startButtonLogic();
    }

    private void onRetryClick(View view) {
        startButtonLogic();
    }

    private void onNextClick(View view) {
        if (playMenuPopupWindow == null) {
            return;
        }
        setViewShowState(mBottomContainer, INVISIBLE);
        playMenuPopupWindow.playNextEpisode();
    }

    /**
     * Posts "SWITCH_VIDEO_SOURCE" with an empty string payload. The subscriber chooses the new
     * source.
     */
    private static void onSwitchSourceClick(View view) {
        EventBus.getDefault().post("", "SWITCH_VIDEO_SOURCE");
    }

    /**
     * Picture-in-picture is refused until playback has been prepared. Otherwise the controls and
     * lock button are hidden first, so none are drawn in the small window, and then "ENTER_PIP" is
     * posted.
     */
    private void onEnterPipClick(View view) {
        if (!prepared){
            ToastComponent.showInfoMessage("请播放成功后再切换到小窗模式~");
            return;
        }
        hideAllWidget();
        mLockScreen.setVisibility(GONE);
        EventBus.getDefault().post("", "ENTER_PIP");
    }

    private void onFullscreenClick(Context context, View view) {
        startWindowFullscreen(context, true, true);
    }

    private static void onCollectClick(View view) {
        EventBus.getDefault().post("", "COLLECT");
    }

    /**
     * Casting needs an active VIP status, a non-empty source URL and a prepared player. Users
     * without VIP go to the payment page. The casting screen receives the current duration as the
     * "duration" extra.
     */
    private void onTvClick(Context context, View view) {
        if (UserCache.isVipActive()) {
            if (!EmptyUtil.isEmpty(mOriginUrl) && prepared) {
                Config.playUrl = mOriginUrl;
                context.startActivity(new Intent(context, ScreeningActivity.class)
                        .putExtra("duration", getDuration()));
            } else {
                Toast.makeText(mContext, "请播放成功后再投屏", Toast.LENGTH_SHORT).show();
            }
        } else {
            UIHelper.openPayPage(context);
        }
    }

    /**
     * Hides the bottom controls and then plays the next episode through the menu popup, if one is
     * set.
     */
    private void onPlayLastClick(View view) {
        setViewShowState(mBottomContainer, INVISIBLE);
        if (playMenuPopupWindow != null) {
            playMenuPopupWindow.playNextEpisode();
        }
    }

    private void onScreenshotClick(Context context, View view) {
        // The screenshot is taken asynchronously and the resulting bitmap is passed to
        // saveBitmapToAlbum.
        taskShotPic(bitmap -> saveBitmapToAlbum(context, bitmap), true);
    }

    /**
     * Saves a JPEG at quality 100. On Android Q and later it inserts a MediaStore row under a DCIM
     * subfolder and writes through the returned URI. On older versions it writes a file under
     * Api.IMAGE_SAVE_PATH and then triggers a media scan. The finally block closes the stream and
     * recycles the bitmap on every path, including the early return for a null URI, so callers
     * must not reuse the bitmap.
     */
    private void saveBitmapToAlbum(Context context, Bitmap bitmap) {
        if (bitmap == null){
            ToastComponent.showError("图片获取失败!");
            return;
        }
        String parh = Api.IMAGE_SAVE_PATH;
        // The name is built by plain concatenation, so the constant must supply any trailing
        // separator. The number is the timestamp at save time, for example 1700000000000.jpg.
        String filename = parh + System.currentTimeMillis() + ".jpg";
        OutputStream outputStream = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/DIDI_IMAGES");
                final Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    ToastComponent.showError("图片保存失败!");
                    return;
                }
                // Replaced only so the success toast shows the relative DCIM path instead of the
                // old-style directory.
                parh = Environment.DIRECTORY_DCIM + "/DIDI_IMAGES";
                outputStream = context.getContentResolver().openOutputStream(uri);
            } else {
                final File file1 = new File(parh);
                // 判断文件夹是否存在,如果不存在则创建文件夹
                if (!file1.exists()) {
                    // Creates missing parent directories first. The return value is not checked,
                    // so a failure shows up later as an IOException from file creation.
                    file1.mkdirs();
                }
                // 生成图片文件
                final File f = new File(filename);
                f.createNewFile();
                outputStream = new FileOutputStream(f);
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            ToastComponent.showSuccess("已保存到相册: " + parh);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // A scan is only needed on the pre-Q path, because a MediaStore insert already
                // registers the image. This cast requires the view's context to be an Activity.
                PreviewImageFragment.scanMediaFile((Activity) getContext(), filename);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastComponent.showError("图片保存失败!");
        }finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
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
     * Attached to the more button in init. It posts "SELECT_PLAY_METHOD" with the chosen row
     * index, 0 to 2 in menu order.
     */
    private void showPlayMethodDialog(View view) {
        if (menuDialog == null) {
            menuDialog = new MaterialDialog.Builder(getContext())
                    .items("第三方播放器", "浏览器打开", "分享动漫")
                    .itemsCallback((dialog, itemView, position, text) -> {
                        onPlayMethodSelected(dialog, itemView, position, text);
                    }).build();
        }
        menuDialog.show();
    }

    private static void onPlayMethodSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        EventBus.getDefault().post(position, "SELECT_PLAY_METHOD");
    }

    private static void onPlayMethodChosen(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        EventBus.getDefault().post(position, "SELECT_PLAY_METHOD");
    }

    /**
     * Attached to the more button by backToNormal. It shares menuDialog with showPlayMethodDialog,
     * so whichever runs first builds the dialog that both reuse. Both post the same event.
     */
    private void onMoreClick(View view) {
        if (menuDialog == null) {
            menuDialog = new MaterialDialog.Builder(getContext())
                    .items("第三方播放器", "浏览器打开", "分享动漫")
                    .itemsCallback((dialog, itemView, position, text) -> {
                        onPlayMethodChosen(dialog, itemView, position, text);
                    }).build();
        }
        menuDialog.show();
    }

    /**
     * Returns true only when a visible popup was dismissed, which lets a back-press handler
     * consume the press.
     */
    public boolean dismissPlayPopup() {
        if (playPopupWindow != null && playPopupWindow.isShowing()) {
            playPopupWindow.animateDismiss();
            return true;
        }
        return false;
    }

    private void hideBottomProgress() {
        setViewShowState(mBottomProgressBar, GONE);
    }

    /**
     * Adds status-bar padding to the top container only when the setting is on and UIHelper
     * reports the workaround applies. For example, a 72px status bar with 5dp at 3x density gives
     * 72 - 15 = 57px.
     */
    private void updateTopPadding() {
        if (!playerCacheEnabled) {
            return;
        }
        if (UIHelper.applyDeviceWorkaround()) {
            mTopContainer.setPadding(0, UIHelper.getStatusBarHeight() - SizeUtils.dp2px(5), 0, 0);
        }
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
    }

    @Override
    public void onVideoResume(boolean seek) {
        super.onVideoResume(seek);
    }

    /**
     * The top container is always hidden after the base state resolves. On Android N and later,
     * while the hosting Activity is in picture-in-picture mode, every control and overlay is
     * hidden as well. A non-Activity context returns early, after the top container has already
     * been hidden.
     */
    @Override
    protected void resolveUIState(int state) {
        super.resolveUIState(state);
        setViewShowState(mTopContainer, GONE);
        if (mContext != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!(mContext instanceof Activity)) {
                    return;
                }
                if (((Activity) mContext).isInPictureInPictureMode()){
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
        }
    }

    /**
     * Restores the normal-size layout after full screen: it closes the popup, brings back the line
     * choices if any exist, and hides the clock, switch text and play-last button that are shown
     * only in full screen.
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
        moreImage.setOnClickListener(moreClickListener);
        updateTopPadding();
    }

    @Override
    public void changeTextureViewShowType() {
        super.changeTextureViewShowType();
    }

    /**
     * Each changeUi override clears the failure and completion panels and keeps the PiP button
     * hidden, so that no overlay lingers from the previous state.
     */
    @Override
    protected void changeUiToClear() {
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        super.changeUiToClear();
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
    protected void changeUiToCompleteShow() {
        failLayout.setVisibility(GONE);
        // Completion is the only state that shows the completion panel. The start button is
        // hidden, so users act through the panel's buttons.
        completeLayout.setVisibility(VISIBLE);
        super.changeUiToCompleteShow();
        setViewShowState(mStartButton, GONE);
        enterPipImage.setVisibility(GONE);
    }

    /**
     * Replaces the base error UI completely. It shows the failure panel over the thumbnail, hides
     * the custom bottom bar, and shows the lock only in full screen when locking is enabled.
     */
    @Override
    protected void changeUiToError() {
        Debuger.printfLog("changeUiToError");
        setViewShowState(mTopContainer, GONE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, GONE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ?
                VISIBLE : GONE);
        setViewShowState(bottomBar, INVISIBLE);
        setViewShowState(enterPipImage, INVISIBLE);
        setViewShowState(failLayout, VISIBLE);
        setViewShowState(completeLayout, INVISIBLE);
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        updateStartImage();
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        hideEnterPipImage();
    }

    @Override
    protected void changeUiToPauseClear() {
        failLayout.setVisibility(GONE);
        enterPipImage.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        super.changeUiToPauseClear();
    }

    @Override
    protected void changeUiToPauseShow() {
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        enterPipImage.setVisibility(GONE);
        super.changeUiToPauseShow();
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        super.changeUiToPlayingBufferingClear();
        enterPipImage.setVisibility(GONE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        failLayout.setVisibility(GONE);
        enterPipImage.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        super.changeUiToPlayingBufferingShow();
    }

    @Override
    protected void changeUiToPlayingShow() {
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        setViewShowState(bottomBar, VISIBLE);
        super.changeUiToPlayingShow();
        hideEnterPipImage();
    }

    /**
     * Does not call the base method. It hides the containers, start button, thumbnail and progress
     * bar, and resets the loading animation.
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

    @Override
    protected void changeUiToPreparingShow() {
        failLayout.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        super.changeUiToPreparingShow();
        enterPipImage.setVisibility(GONE);
    }

    @Override
    protected void clickStartIcon() {
        super.clickStartIcon();
    }

    /**
     * Runs when state moves to the other player instance. It copies the prepared flag, setting,
     * speed label, more-button listener and menu popup, clears the target's top padding, and hides
     * the source's bottom progress bar.
     */
    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        ShortVideoPlayer sf = (ShortVideoPlayer) from;
        ShortVideoPlayer st = (ShortVideoPlayer) to;
        st.prepared = sf.prepared;
        st.playerCacheEnabled = sf.playerCacheEnabled;
        st.aspectRatio = sf.aspectRatio;
        st.speedText.setText(sf.speedText.getText());
        st.mTopContainer.setPadding(0, 0, 0, 0);
        st.moreClickListener = sf.moreClickListener;
        st.playMenuPopupWindow = sf.playMenuPopupWindow;
        sf.mBottomProgressBar.setVisibility(GONE);
    }

    /**
     * Until playback is prepared, the bottom container stays visible even when the widgets are
     * hidden. The thin bottom progress bar is always kept hidden.
     */
    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        if (!prepared){
            mBottomContainer.setVisibility(View.VISIBLE);
        }
        enterPipImage.setVisibility(GONE);
        hideBottomProgress();
    }

    @Override
    protected void onClickUiToggle(MotionEvent e) {
        super.onClickUiToggle(e);
        hideBottomProgress();
    }

    @Override
    public void startPlayLogic() {
        super.startPlayLogic();
        // Guards against calls made before init has bound the bottom bar.
        if (bottomBar == null) {
            return;
        }
        if (isIfCurrentIsFullscreen()) {
            bottomBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The base may return null. Only a created full-window player is set up, with the bottom
        // bar shown, the normal-size extras hidden and the clock shown with the current HH:mm
        // time.
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        if (gsyBaseVideoPlayer != null) {
            ShortVideoPlayer player = (ShortVideoPlayer) gsyBaseVideoPlayer;
            player.bottomBar.setVisibility(VISIBLE);
            player.linesLayout.setVisibility(GONE);
            player.switchText.setVisibility(GONE);
            player.playLastImage.setVisibility(GONE);
            player.timeText.setVisibility(VISIBLE);
            player.timeText.setText(TimeUtils.millis2String(System.currentTimeMillis(), timeFormat));
        }
        return gsyBaseVideoPlayer;
    }

    /**
     * 会在接触屏幕时触发，如果要使用方向，根据 CommonUtil.getCurrentScreenLand((Activity) context) 的方向来进行分偏移处理
     *
     * @param distanceX X轴滑动的距离
     * @param distanceY Y轴滑动的距离
     */
    @Override
    protected void touchSurfaceMove(float distanceX, float distanceY, float downY) {
        // Handles only volume and brightness. When a position drag is active, the move does
        // nothing. In landscape the screen width is the scale, otherwise the screen height.
        CommonUtil.getCurrentScreenLand((Activity) getActivityContext());
        int curWidth;
        if (CommonUtil.getCurrentScreenLand((Activity) getActivityContext())) {
            curWidth = mScreenWidth;
        } else {
            curWidth = mScreenHeight;
        }
        if (!mChangePosition) {
            if (mChangeVolume) {//声音控制
                // The sign is flipped so that an upward drag raises the volume. Example: max 15,
                // starting volume 5, distanceY -100 becomes 100 over 1080 gives 5 + (int)(4.16) =
                // 9. The dialog value is 500/15 = 33 (integer division) + 27.7, truncated to 60.
                distanceY = -distanceY;
                int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mGestureDownVolume + (int) (max * distanceY * 3 / curWidth), 0);
                int showDistance = (int) (mGestureDownVolume * 100 / max + distanceY * 3 * 100 / curWidth);
                showVolumeDialog(-distanceY, showDistance);
            } else if (!mChangePosition && mBrightness) {
                // Movements of 10 pixels or less are ignored. After each applied step the stored
                // down-Y is reset, so the next delta is measured from this point.
                if (Math.abs(distanceY) > 10) {
                    onBrightnessSlide(-distanceY / curWidth);
                    mDownY = downY;
                }
            }
        }
    }

    /**
     * Ends a gesture by closing all dialogs. A position drag that ends while the player is playing
     * or paused returns with no seek and no callback. Otherwise it reports the brightness or
     * volume change to the callbacks, but only when this player is the current media listener.
     */
    @Override
    protected void touchSurfaceUp() {
        mTouchingProgressBar = false;
        dismissProgressDialog();
        dismissVolumeDialog();
        dismissBrightnessDialog();

        if (mChangePosition && getGSYVideoManager() != null) {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                return;
            }
        }
        if (mBrightness) {
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                Debuger.printfLog("onTouchScreenSeekLight");
                mVideoAllCallBack.onTouchScreenSeekLight(mOriginUrl, mTitle, this);
            }
        } else {
            if (mChangeVolume) {
                if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                    Debuger.printfLog("onTouchScreenSeekVolume");
                    mVideoAllCallBack.onTouchScreenSeekVolume(mOriginUrl, mTitle, this);
                }
            }
        }
    }

    @Override
    protected void showBrightnessDialog(float percent) {
        super.showBrightnessDialog(percent);
        enterPipImage.setVisibility(GONE);
    }

    /**
     * Shows the pause icon only while playing. The error state and every other state show the play
     * icon.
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

    public void setCurrentPlayUrl(String url) {
        playUrl = url;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /**
     * Releases the current player only if it was prepared and is not the floating player. It then
     * drops the listener and dismisses the menu. All videos are released only when no float window
     * exists, so a floating playback keeps running. Interstitial ads are destroyed every time.
     */
    public void releaseAll() {
        if (prepared && !(getCurrentPlayer() instanceof FloatingPlayer)) {
            getCurrentPlayer().release();
        }
        setEventListener(null);
        DialogUtil.dismiss(menuDialog);
        if (FloatWindow.get() == null) {
            releaseVideos();
        }
        TxAdUtils.destroyInterstitials();
    }

    /**
     * Also makes the collect button visible, so calling this reveals it in either state.
     */
    public void setCollect(boolean flag) {
        collectImage.setVisibility(VISIBLE);
        collectImage.setImageResource(flag ? R.drawable.collect : R.drawable.un_collect);
    }

    /**
     * Returns the boxed flag. It is false until onPrepared runs.
     */
    public Boolean getPrepared() {
        return prepared;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }
}
