package info.zalbebex.pro.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.PlaybackException;

import com.afollestad.materialdialogs.MaterialDialog;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.http.cases.base.UseCase;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.DanmuConfig;
import info.zalbebex.pro.R;
import info.zalbebex.pro.db.JumpVideoDao;
import info.zalbebex.pro.http.api.service.DanmakuService;
import info.zalbebex.pro.http.api.service.JsoupService;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.DanmuItem;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.JumpVideo;
import info.zalbebex.pro.mvp.model.entity.VideoItem;
import info.zalbebex.pro.mvp.model.entity.setting.DanmuSetting;
import info.zalbebex.pro.ui.view.floatUtil.FloatWindow;
import info.zalbebex.pro.ui.view.floatUtil.FloatingPlayer;
import info.zalbebex.pro.util.DownloadUtils;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.TxAdUtils;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.Utils;
import info.zalbebex.pro.util.androidupnp.Config;
import info.zalbebex.pro.util.androidupnp.ui.ScreeningActivity;
import info.zalbebex.pro.util.cache.DefaultSeekCache;
import info.zalbebex.pro.util.cache.PlayerCache;
import info.zalbebex.pro.util.cache.UserCache;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Player of the play page, and through FloatingPlayer of the floating window. On top of the GSY
 * standard player it has the play lines, episode selection with auto-next, skipping of the
 * ending, forward and rewind by the seek step, a speed switch and long-press speed-up, danmaku
 * loaded from and sent to the server, screenshots, casting, picture-in-picture, and the download
 * button (members, or one reward video, see DiVideoPlayer$5). It uses the controls of
 * video_layout_live; forward, rewind and the danmaku layer are added in code.
 */
public class DiVideoPlayer extends StandardGSYVideoPlayer {

    public interface EventListener {
        void onFullscreenChanged(boolean isFullscreen);

        void onPlayError(String url, Object... objects);

        void onPrepared2();

        /** True keeps the player on the finished episode instead of playing the next one. */
        boolean shouldSkipAutoNext();
    }

    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    private static final int NORMAL_SPEED_INDEX = 2;
    /** Danmaku types: 5 fixed at the top, 4 fixed at the bottom, 7 special; others scroll. */
    private static final int DANMU_TOP = 5;
    private static final int DANMU_BOTTOM = 4;
    private static final int DANMU_SPECIAL = 7;

    public TextView forwardText;
    public TextView rewindText;
    public TextView speedSwitchText;
    public ImageView moreButton;
    public ImageView tvButton;
    public ImageView pipButton;
    /** Row of extra buttons; its parent is a LinearLayout. */
    public LinearLayout controlBar;
    public View mErrorLayout;
    public View mCompleteLayout;
    /** Seconds that forward and rewind move; 0 turns them off. */
    public int seekStepSeconds = DefaultSeekCache.getSeek();
    /** While true a non-member's download click asks for a reward video first. */
    boolean showVipTip = true;

    TextView progressText;
    TextView episodeText;
    TextView switchSourceText;
    TextView timeText;
    TextView retryText;
    TextView nextText;
    TextView danmuSendText;
    TextView jumpText;
    ImageView collectImage;
    ImageView downloadImage;
    ImageView screenshotImage;
    ImageView playLastImage;
    QMUIFloatLayout linesLayout;
    FrameLayout danmakuLayer;
    OrientationUtils orientationUtils;

    SelectEpisodePopupWindow episodePopup;
    MaterialDialog moreDialog;
    MaterialDialog vipDialog;
    MaterialDialog jumpDialog;
    LoadingDialog loadingDialog;

    private EventListener eventListener;
    private boolean prepared;
    private String playUrl;
    private List<String> lines = new ArrayList<>();
    private int selectedLine;
    private String videoTitle;
    private String episodeTitle;
    private long endJump;
    private boolean endJumped;
    private long lastPosition;
    private long prepareTime;
    private int speedIndex = NORMAL_SPEED_INDEX;
    private boolean longPressing;
    private float touchDownX;
    private float touchDownY;
    private boolean danmakuShow = PlayerCache.getDanmuSetting().isEnable();
    private List<DanmuItem> danmakuList = new ArrayList<>();
    private int danmakuIndex;
    private long lastTickPosition;
    private int runRow;
    private String lastDanmakuText;
    private long lastDanmakuTime;
    private Disposable danmakuLoad;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final Runnable ticker = this::onTick;
    private final Runnable longPressRunnable = this::startLongPressSpeed;

    public DiVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public DiVideoPlayer(Context context) {
        super(context);
    }

    public DiVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        progressText = findViewById(R.id.tv_progress);
        linesLayout = findViewById(R.id.qfl_lines);
        controlBar = findViewById(R.id.ll_bottom_bar);
        collectImage = findViewById(R.id.iv_collect);
        downloadImage = findViewById(R.id.iv_download);
        screenshotImage = findViewById(R.id.iv_screenshot);
        pipButton = findViewById(R.id.enterPip);
        tvButton = findViewById(R.id.iv_tv);
        moreButton = findViewById(R.id.iv_more);
        playLastImage = findViewById(R.id.iv_play_last);
        speedSwitchText = findViewById(R.id.tv_speed);
        episodeText = findViewById(R.id.tv_switch);
        switchSourceText = findViewById(R.id.tv_switch_source);
        timeText = findViewById(R.id.tv_time);
        mErrorLayout = findViewById(R.id.ll_fail);
        mCompleteLayout = findViewById(R.id.ll_complete);
        retryText = findViewById(R.id.tv_retry);
        nextText = findViewById(R.id.tv_next);

        // Rewind and forward are not in the layout: two text buttons at the start of the bar.
        rewindText = createBarText(context, "快退");
        forwardText = createBarText(context, "快进");
        controlBar.addView(rewindText, 0);
        controlBar.addView(forwardText, 1);
        // Full screen covers the page's send bar, so the full-screen player has its own.
        danmuSendText = createBarText(context, "发弹幕");
        danmuSendText.setVisibility(GONE);
        controlBar.addView(danmuSendText);
        // Lengths of this anime's intro and outro to skip (JumpVideo).
        jumpText = createBarText(context, "跳过");
        jumpText.setId(R.id.tv_jump_setting);
        controlBar.addView(jumpText);

        // The danmaku layer lies above the video and its cover and below every control. It takes
        // no touches, so they reach the surface underneath.
        danmakuLayer = new FrameLayout(context);
        ViewGroup videoParent = (ViewGroup) mTextureViewContainer.getParent();
        int index = Math.max(videoParent.indexOfChild(mTextureViewContainer),
                videoParent.indexOfChild(mThumbImageViewLayout)) + 1;
        videoParent.addView(danmakuLayer, index, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        collectImage.setVisibility(GONE);
        episodeText.setVisibility(GONE);
        timeText.setVisibility(GONE);
        getTitleTextView().setVisibility(VISIBLE);
        setViewShowState(mBottomProgressBar, GONE);
        setReleaseWhenLossAudio(false);
        setNeedLockFull(true);

        // Rotation and the skip dialog need an Activity; the floating player runs on the
        // application context.
        jumpText.setVisibility(context instanceof Activity ? VISIBLE : GONE);
        if (context instanceof Activity) {
            orientationUtils = new OrientationUtils((Activity) context, this);
            orientationUtils.setEnable(false);
            orientationUtils.setRotateWithSystem(false);
        }
        setLockClickListener((view, lock) -> {
            if (orientationUtils != null) {
                orientationUtils.setEnable(!lock);
            }
        });

        setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
                super.onStartPrepared(url, objects);
                DiVideoPlayer player = getCurrentPlayer();
                player.playUrl = url;
                playUrl = url;
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // A successful prepare resets the shared retry counter.
                Constants.retryCount = 0;
                DiVideoPlayer player = getCurrentPlayer();
                player.onPlayerPrepared();
                if (player != DiVideoPlayer.this) {
                    onPlayerPrepared();
                }
                if (eventListener != null) {
                    eventListener.onPrepared2();
                }
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
                if (eventListener != null) {
                    eventListener.onPlayError(url, objects);
                }
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                if (eventListener != null && eventListener.shouldSkipAutoNext()) {
                    return;
                }
                if (PlayerCache.getAutoNext()) {
                    playNextEpisode();
                }
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                super.onEnterFullscreen(url, objects);
                if (eventListener != null) {
                    eventListener.onFullscreenChanged(true);
                }
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
                if (eventListener != null) {
                    eventListener.onFullscreenChanged(false);
                }
            }
        });

        getFullscreenButton().setOnClickListener(view -> onFullscreenClick(context));
        getBackButton().setOnClickListener(view -> onBackClick());
        moreButton.setOnClickListener(view -> showMoreDialog());
        tvButton.setOnClickListener(view -> onCastClick());
        pipButton.setOnClickListener(view -> onEnterPipClick());
        speedSwitchText.setOnClickListener(view -> switchSpeed());
        episodeText.setOnClickListener(view -> showEpisodePopup());
        switchSourceText.setOnClickListener(view -> EventBus.getDefault().post("", "SWITCH_VIDEO_SOURCE"));
        forwardText.setOnClickListener(view -> seekBy(seekStepSeconds * 1000L));
        rewindText.setOnClickListener(view -> seekBy(-seekStepSeconds * 1000L));
        danmuSendText.setOnClickListener(view -> EventBus.getDefault().post("", "SHOW_SEND_DANMU_LAYOUT"));
        jumpText.setOnClickListener(view -> showJumpDialog());
        downloadImage.setOnClickListener(view -> onDownloadClick());
        screenshotImage.setOnClickListener(view -> onScreenshotClick());
        playLastImage.setOnClickListener(view -> playNextEpisode());
        mErrorLayout.setOnClickListener(view -> startButtonLogic());
        retryText.setOnClickListener(view -> startButtonLogic());
        nextText.setOnClickListener(view -> playNextEpisode());
    }

    private TextView createBarText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, 0, padding, 0);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }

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

    /**
     * The player now shown: the full-screen copy while there is one, else this one.
     */
    @Override
    public DiVideoPlayer getCurrentPlayer() {
        Object player = super.getCurrentPlayer();
        return player instanceof DiVideoPlayer ? (DiVideoPlayer) player : this;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    private void onPlayerPrepared() {
        prepared = true;
        prepareTime = System.currentTimeMillis();
        endJumped = false;
        if (orientationUtils != null) {
            orientationUtils.setEnable(true);
        }
        if (progressText != null) {
            hideProgressText();
        }
        // The address that casting sends to the TV.
        Config.playUrl = mOriginUrl;
        startTicker();
        loadQualities(mOriginUrl);
    }

    /**
     * An HLS master playlist offers the video in several qualities: they are posted as
     * GET_VIDEO_LIST (named by their height, e.g. "720P") for the page's quality switch.
     */
    private void loadQualities(String url) {
        if (EmptyUtil.isEmpty(url) || !url.split("\\?")[0].endsWith(".m3u8")) {
            return;
        }
        Map<String, String> headers = mMapHeadData == null ? new HashMap<>() : mMapHeadData;
        Observable.fromCallable(() -> UseCase.get(JsoupService.class).get(url, headers).execute().body().string())
                .map(playlist -> variants(url, playlist))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    if (items.size() > 1) {
                        EventBus.getDefault().post(items, "GET_VIDEO_LIST");
                    }
                }, Throwable::printStackTrace);
    }

    /** The variant streams of a master playlist, each with its address resolved against url. */
    private static List<VideoItem> variants(String url, String playlist) throws MalformedURLException {
        List<VideoItem> items = new ArrayList<>();
        String[] lines = playlist.split("\\r?\\n");
        for (int i = 0; i + 1 < lines.length; i++) {
            if (lines[i].startsWith("#EXT-X-STREAM-INF:")) {
                Matcher height = Pattern.compile("RESOLUTION=\\d+x(\\d+)").matcher(lines[i]);
                String name = height.find() ? height.group(1) + "P" : "清晰度" + (items.size() + 1);
                items.add(new VideoItem(name, new URL(new URL(url), lines[i + 1].trim()).toString()));
            }
        }
        return items;
    }

    /**
     * A decoder failure in a playing video (a broken or advertising segment) is posted as
     * DEQUEUE_OUTPUT_BUFFER_ERROR, so that the page plays on past it.
     */
    @Override
    public void onError(int what, int extra) {
        if (prepared && (extra == MediaPlayer.MEDIA_ERROR_MALFORMED || what == PlaybackException.ERROR_CODE_DECODING_FAILED)) {
            EventBus.getDefault().post("", "DEQUEUE_OUTPUT_BUFFER_ERROR");
        }
        super.onError(what, extra);
    }

    public boolean getPrepared() {
        return prepared;
    }

    /** The address that the current prepare started with, null before one started. */
    public String getPlayUrl() {
        return playUrl;
    }

    /** Last playing position in ms; kept after an error, when the player reports 0. */
    public long getCurrentPosition() {
        return lastPosition;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    /** Length of the ending to skip in ms: that close to the end the next episode starts. */
    public void setEndJump(long endJump) {
        this.endJump = endJump;
        this.endJumped = false;
    }

    public void setVideoTitle(String title) {
        mTitle = title;
        getTitleTextView().setText(title);
    }

    /**
     * Stops what plays now and clears the state of the last source, so that the next setUp and
     * startPlayLogic start afresh. The address given to setUp is kept.
     */
    public void resetPlayer() {
        prepared = false;
        playUrl = null;
        endJumped = false;
        lastPosition = 0;
        lastTickPosition = 0;
        removeCallbacks(ticker);
        cancelLongPressTimer();
        danmakuLayer.removeAllViews();
        if (mCurrentState != CURRENT_STATE_NORMAL) {
            release();
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** Shows the loading state while a source is being parsed. */
    public void showLoadingState() {
        changeUiToPreparingShow();
    }

    public void showProgressText(String text) {
        progressText.setText(text);
        progressText.setVisibility(VISIBLE);
    }

    public void hideProgressText() {
        progressText.setVisibility(GONE);
    }

    @Override
    public void hideAllWidget() {
        super.hideAllWidget();
    }

    // ---- lines ----

    /**
     * One button per line above the video; a click posts the line's index as SWITCH_PLAY_LINE.
     * A line is "name#url", "js:name" (a button of the web page) or a bare url.
     */
    public void setLines(List<String> lines) {
        this.lines = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
        this.selectedLine = 0;
        renderLines();
    }

    private void renderLines() {
        linesLayout.removeAllViews();
        if (lines.size() <= 1 || mIfCurrentIsFullscreen) {
            linesLayout.setVisibility(GONE);
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            String name;
            if (line.contains("#")) {
                name = line.split("#")[0];
            } else if (line.startsWith("js:")) {
                name = line.substring(3);
            } else {
                name = "线路" + (i + 1);
            }
            TextView lineText = new TextView(getContext());
            lineText.setText(name);
            lineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            lineText.setTextColor(i == selectedLine ? Color.parseColor("#FB7299") : Color.WHITE);
            lineText.setPadding(padding, padding / 2, padding, padding / 2);
            final int index = i;
            lineText.setOnClickListener(view -> onLineClick(index));
            linesLayout.addView(lineText);
        }
        linesLayout.setVisibility(VISIBLE);
    }

    private void onLineClick(int index) {
        if (index == selectedLine) {
            return;
        }
        selectedLine = index;
        renderLines();
        EventBus.getDefault().post(index, "SWITCH_PLAY_LINE");
    }

    // ---- episodes ----

    /** Sets up the episode list of the anime; the 选集 button shows it in full screen. */
    public void showEpisodeSelect(AnimeDetail animeDetail, String link) {
        if (animeDetail == null || EmptyUtil.isEmpty(animeDetail.getEpisodes())) {
            return;
        }
        episodePopup = new SelectEpisodePopupWindow(getContext());
        episodePopup.setupEpisodes(animeDetail, link);
    }

    private void showEpisodePopup() {
        if (episodePopup != null) {
            hideAllWidget();
            episodePopup.show(this);
        }
    }

    public void setCurrentEpisode(Episode episode) {
        episodeTitle = episode.getName();
        if (episodePopup != null) {
            episodePopup.selectEpisode(episode);
        }
    }

    /** Switches to the next episode of the list (SWITCH_PLAY_EPISODE); a toast at the end. */
    public void playNextEpisode() {
        if (episodePopup == null) {
            ToastComponent.showWarn("没有下一集了");
            return;
        }
        episodePopup.playNextEpisode();
    }

    /**
     * Title and episode name of the video: the keys of its danmaku, which are loaded anew.
     */
    public void setVideoIds(String title, String episodeName) {
        this.videoTitle = title;
        this.episodeTitle = episodeName;
        danmakuList = new ArrayList<>();
        danmakuIndex = 0;
        danmakuLayer.removeAllViews();
        if (danmakuLoad != null) {
            danmakuLoad.dispose();
        }
        if (EmptyUtil.isEmpty(title) || EmptyUtil.isEmpty(episodeName)) {
            return;
        }
        danmakuLoad = UseCase.get(DanmakuService.class).getAllDanmaku(title, episodeName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDanmakuLoaded, Throwable::printStackTrace);
    }

    private void onDanmakuLoaded(List<DanmuItem> items) {
        List<DanmuItem> sorted = new ArrayList<>(items);
        Collections.sort(sorted, (a, b) -> Long.compare(a.getTime(), b.getTime()));
        danmakuList = sorted;
        danmakuIndex = firstDanmakuAt(lastPosition);
        DiVideoPlayer current = getCurrentPlayer();
        if (current != this) {
            current.danmakuList = sorted;
            current.danmakuIndex = current.firstDanmakuAt(current.lastPosition);
        }
    }

    // ---- danmaku ----

    public void setDanmakuShow(boolean show) {
        danmakuShow = show;
        danmakuLayer.setVisibility(show ? VISIBLE : GONE);
        if (!show) {
            danmakuLayer.removeAllViews();
        }
    }

    /**
     * Shows the user's danmaku at once and sends it to the server at the current time of the
     * video, in the colour and position chosen in the send dialog (DanmuConfig).
     */
    public void sendDanmakuText(String text) {
        if (EmptyUtil.isEmpty(text)) {
            return;
        }
        int color = DanmuConfig.disabledValue & 0xFFFFFF;
        int type = DanmuConfig.enabledValue;
        addDanmaku(text, color, type, true);
        if (EmptyUtil.isEmpty(videoTitle) || EmptyUtil.isEmpty(episodeTitle)) {
            return;
        }
        UseCase.get(DanmakuService.class)
                .addDanmaku(videoTitle, episodeTitle, text, getCurrentPositionWhenPlaying(), color, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> { }, e -> ToastComponent.showError("弹幕发送失败!"));
    }

    private int firstDanmakuAt(long position) {
        int i = 0;
        while (i < danmakuList.size() && danmakuList.get(i).getTime() < position) {
            i++;
        }
        return i;
    }

    private void showDanmakuUpTo(long position) {
        // After a seek (backwards, or more than 2 s ahead) the danmaku restart at that time
        // instead of all the skipped ones showing at once.
        if (position < lastTickPosition || position - lastTickPosition > 2000) {
            danmakuIndex = firstDanmakuAt(position);
        }
        lastTickPosition = position;
        if (!danmakuShow) {
            return;
        }
        while (danmakuIndex < danmakuList.size() && danmakuList.get(danmakuIndex).getTime() <= position) {
            DanmuItem item = danmakuList.get(danmakuIndex++);
            addDanmaku(item.getContent(), item.getColor(), item.getType(), false);
        }
    }

    /**
     * Puts one danmaku on the layer as the danmaku settings say: kind, size, transparency, rows,
     * speed and merging of repeats. Scrolling ones cross from right to left, fixed ones stay 4 s.
     * The user's own is underlined.
     */
    private void addDanmaku(String text, int color, int type, boolean own) {
        DanmuSetting setting = PlayerCache.getDanmuSetting();
        if (!danmakuShow || !setting.isEnable() || EmptyUtil.isEmpty(text)) {
            return;
        }
        boolean top = type == DANMU_TOP;
        boolean bottom = type == DANMU_BOTTOM;
        boolean special = type == DANMU_SPECIAL;
        if ((top && !setting.isShowTopDanmu()) || (bottom && !setting.isShowBottomDanmu())
                || (special && !setting.isShowSpecialDanmu())
                || (!top && !bottom && !special && !setting.isShowRunDanmu())) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!own && setting.ismDuplicateMergingEnable() && text.equals(lastDanmakuText) && now - lastDanmakuTime < 3000) {
            return;
        }
        lastDanmakuText = text;
        lastDanmakuTime = now;

        TextView danmaku = new TextView(getContext());
        danmaku.setText(text);
        danmaku.setSingleLine(true);
        danmaku.setTextColor(0xFF000000 | color);
        danmaku.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f * (50 + setting.getSize() * 10) / 100f);
        danmaku.setAlpha(setting.getTransparency() / 100f);
        danmaku.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        if (own) {
            danmaku.getPaint().setUnderlineText(true);
        }
        int rowHeight = (int) (danmaku.getTextSize() * 1.4f);
        int rows = Math.max(1, setting.getRows());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (top || bottom) {
            params.gravity = Gravity.CENTER_HORIZONTAL | (top ? Gravity.TOP : Gravity.BOTTOM);
            danmakuLayer.addView(danmaku, params);
            danmaku.postDelayed(() -> danmakuLayer.removeView(danmaku), 4000);
            return;
        }
        runRow = (runRow + 1) % rows;
        params.gravity = Gravity.TOP | Gravity.START;
        params.topMargin = runRow * rowHeight;
        danmakuLayer.addView(danmaku, params);
        danmaku.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int width = danmakuLayer.getWidth() > 0 ? danmakuLayer.getWidth() : getWidth();
        danmaku.setTranslationX(width);
        // Speed step 5 crosses in 8 s; each step is a tenth faster or slower.
        long duration = (long) (8000 / ((5 + setting.getSpeed()) / 10f));
        danmaku.animate().translationX(-danmaku.getMeasuredWidth()).setDuration(duration)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(() -> danmakuLayer.removeView(danmaku)).start();
    }

    // ---- position ticker: last position, ending skip, danmaku ----

    private void startTicker() {
        removeCallbacks(ticker);
        post(ticker);
    }

    private void onTick() {
        removeCallbacks(ticker);
        // While a full-screen copy plays, only that copy acts.
        if (getCurrentPlayer() == this && mCurrentState == CURRENT_STATE_PLAYING) {
            long position = getCurrentPositionWhenPlaying();
            long duration = getDuration();
            if (position > 0) {
                lastPosition = position;
            }
            if (endJump > 0 && !endJumped && duration > endJump && position >= duration - endJump) {
                endJumped = true;
                ToastComponent.showInfo("正在跳过片尾!");
                playNextEpisode();
            }
            showDanmakuUpTo(position);
        }
        if (isAttachedToWindow()) {
            postDelayed(ticker, 500);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (prepared) {
            startTicker();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    // ---- speed ----

    private void switchSpeed() {
        speedIndex = (speedIndex + 1) % SPEEDS.length;
        setSpeedPlaying(SPEEDS[speedIndex], true);
        speedSwitchText.setText(speedIndex == NORMAL_SPEED_INDEX ? "倍速" : SPEEDS[speedIndex] + "x");
    }

    /**
     * A finger held 600 ms on the playing video plays it at the long-press speed until it is
     * lifted.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mTextureViewContainer) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    if (mCurrentState == CURRENT_STATE_PLAYING) {
                        postDelayed(longPressRunnable, 600);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!longPressing && (Math.abs(event.getX() - touchDownX) > mThreshold
                            || Math.abs(event.getY() - touchDownY) > mThreshold)) {
                        removeCallbacks(longPressRunnable);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    cancelLongPressTimer();
                    break;
                default:
                    break;
            }
        }
        return super.onTouch(v, event);
    }

    private void startLongPressSpeed() {
        if (mCurrentState != CURRENT_STATE_PLAYING) {
            return;
        }
        longPressing = true;
        float speed = PlayerCache.getPlayerLongPressSpeed();
        setSpeedPlaying(speed, true);
        showProgressText(speed + "x");
    }

    /** Drops a pending long press and goes back to the chosen speed after one. */
    public void cancelLongPressTimer() {
        removeCallbacks(longPressRunnable);
        if (longPressing) {
            longPressing = false;
            setSpeedPlaying(SPEEDS[speedIndex], true);
            hideProgressText();
        }
    }

    private void seekBy(long deltaMs) {
        if (seekStepSeconds == 0 || !prepared) {
            return;
        }
        long target = getCurrentPositionWhenPlaying() + deltaMs;
        target = Math.max(0, Math.min(target, getDuration()));
        seekTo(target);
    }

    // ---- buttons ----

    private void onFullscreenClick(Context context) {
        if (orientationUtils != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationUtils.resolveByClick();
        }
        startWindowFullscreen(context, true, true);
    }

    private void onBackClick() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    private void showMoreDialog() {
        // Posts the index of the chosen item as SELECT_PLAY_METHOD (3 is picture-in-picture, 4 to 6
        // open the web player, the full-screen web page and the resource page).
        if (moreDialog == null) {
            moreDialog = new MaterialDialog.Builder(getContext())
                    .items("第三方播放器", "浏览器打开", "分享动漫", "小窗播放", "网页播放", "网页全屏播放", "网盘资源")
                    .itemsCallback((dialog, itemView, position, text) ->
                            EventBus.getDefault().post(position, "SELECT_PLAY_METHOD"))
                    .build();
        }
        moreDialog.show();
    }

    private void onCastClick() {
        // Casting is for members; others go to the pay page.
        if (!UserCache.isVipActive()) {
            UIHelper.openPayPage(getContext());
            return;
        }
        if (EmptyUtil.isEmpty(mOriginUrl) || !prepared) {
            ToastComponent.showWarn("请播放成功后再投屏");
            return;
        }
        Config.playUrl = mOriginUrl;
        Intent intent = new Intent(getContext(), ScreeningActivity.class).putExtra("duration", getDuration());
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    private void onEnterPipClick() {
        if (!prepared) {
            ToastComponent.showInfoMessage("请播放成功后再切换到小窗模式~");
            return;
        }
        hideAllWidget();
        EventBus.getDefault().post("", "ENTER_PIP");
    }

    /**
     * Downloads the playing video. Non-members first watch one reward video, which clears
     * showVipTip (DiVideoPlayer$5).
     */
    private void onDownloadClick() {
        if (!prepared || EmptyUtil.isEmpty(mOriginUrl)) {
            ToastComponent.showWarn("请等待视频播放");
            return;
        }
        if (!UserCache.isVipActive() && showVipTip) {
            showVipDialog();
            return;
        }
        DownloadUtils.download(mOriginUrl);
    }

    private void showVipDialog() {
        if (!(getContext() instanceof AppCompatActivity)) {
            UIHelper.openPayPage(getContext());
            return;
        }
        if (vipDialog == null) {
            vipDialog = new MaterialDialog.Builder(getContext())
                    .title("提示")
                    .content("视频下载功能目前为会员专属，您可以捐赠解锁会员后使用。也可以点击下方按钮观看视频后下载")
                    .positiveText("捐赠")
                    .neutralText("观看视频")
                    .negativeText("取消")
                    .onPositive((dialog, which) -> UIHelper.openPayPage(getContext()))
                    .onNeutral((dialog, which) -> watchRewardVideo())
                    .build();
        }
        vipDialog.show();
    }

    private void watchRewardVideo() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        TxAdUtils.loadRewardVideo((AppCompatActivity) getContext(), Constants.REWARD_VIDEO_AD_ID,
                loadingDialog, new DiVideoPlayer$5(this), null);
    }

    /**
     * Sets the intro and outro to skip for this anime (or, ticked, for every anime): kept as a
     * JumpVideo under the title; the outro applies at once, the intro from the next start.
     */
    private void showJumpDialog() {
        if (EmptyUtil.isEmpty(videoTitle)) {
            return;
        }
        if (jumpDialog == null) {
            jumpDialog = new MaterialDialog.Builder(getContext())
                    .title("跳过片头片尾")
                    .customView(R.layout.dialog_jump_video, true)
                    .positiveText("保存")
                    .negativeText("取消")
                    .onPositive((dialog, which) -> saveJump(dialog.getCustomView()))
                    .build();
            View view = jumpDialog.getCustomView();
            bindJumpBar(view.findViewById(R.id.seekbar_start), view.findViewById(R.id.tv_video_start));
            bindJumpBar(view.findViewById(R.id.seekbar_end), view.findViewById(R.id.tv_video_end));
            view.findViewById(R.id.tv_jump_reset).setOnClickListener(v -> resetJump(view));
        }
        JumpVideoDao dao = Utils.getDaoSession().getJumpVideoDao();
        JumpVideo jump = dao.load(videoTitle);
        if (jump == null) {
            jump = dao.load("DEFAULT_ALL");
        }
        View view = jumpDialog.getCustomView();
        ((SeekBar) view.findViewById(R.id.seekbar_start)).setProgress(jump == null ? 0 : (int) (jump.getStart() / 1000));
        ((SeekBar) view.findViewById(R.id.seekbar_end)).setProgress(jump == null ? 0 : (int) (jump.getEnd() / 1000));
        jumpDialog.show();
    }

    private static void bindJumpBar(SeekBar bar, TextView text) {
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text.setText(progress + "秒");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        text.setText(bar.getProgress() + "秒");
    }

    private void saveJump(View view) {
        long start = ((SeekBar) view.findViewById(R.id.seekbar_start)).getProgress() * 1000L;
        long end = ((SeekBar) view.findViewById(R.id.seekbar_end)).getProgress() * 1000L;
        boolean all = ((CheckBox) view.findViewById(R.id.cb_check)).isChecked();
        Utils.getDaoSession().getJumpVideoDao().insertOrReplace(new JumpVideo(all ? "DEFAULT_ALL" : videoTitle, start, end));
        getCurrentPlayer().setEndJump(end);
        ToastComponent.showSuccess("设置成功!");
    }

    private void resetJump(View view) {
        Utils.getDaoSession().getJumpVideoDao().deleteByKey(videoTitle);
        ((SeekBar) view.findViewById(R.id.seekbar_start)).setProgress(0);
        ((SeekBar) view.findViewById(R.id.seekbar_end)).setProgress(0);
        getCurrentPlayer().setEndJump(0);
    }

    private void onScreenshotClick() {
        long position = getCurrentPositionWhenPlaying();
        taskShotPic(bitmap -> showScreenshot(bitmap, position), true);
    }

    private void showScreenshot(Bitmap bitmap, long position) {
        if (bitmap == null) {
            ToastComponent.showError("图片获取失败!");
            return;
        }
        new ScreenshotEditDialog(getContext(), bitmap, videoTitle, episodeTitle,
                CommonUtil.stringForTime(position), null, UserCache.getShareUrl()).show();
    }

    /**
     * Tells the server that a play is going on, with the time the video started (the play
     * ranking counts these).
     */
    public void reportWatch() {
        if (!prepared) {
            return;
        }
        UseCase.get(UserService.class).getStartPlay(prepareTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> { }, Throwable::printStackTrace);
    }

    // ---- back, rotation, release ----

    /** True when the back press was used here (closing the episode list). */
    public boolean handleBackPress() {
        if (episodePopup != null && episodePopup.isShowing()) {
            episodePopup.animateDismiss();
            return true;
        }
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        return false;
    }

    /**
     * Follows a rotation of the screen: landscape opens full screen, portrait leaves it.
     */
    public void onConfigChanged(Activity activity, Configuration newConfig, boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isIfCurrentIsFullscreen()) {
                startWindowFullscreen(activity, hideActionBar, hideStatusBar);
            }
        } else if (isIfCurrentIsFullscreen()) {
            GSYVideoManager.backFromWindowFull(activity);
        }
    }

    /**
     * Releases the page's player. A floating player keeps the shared video running, so the
     * videos are released only while no floating window exists.
     */
    public void releaseAll() {
        removeCallbacks(ticker);
        cancelLongPressTimer();
        if (danmakuLoad != null) {
            danmakuLoad.dispose();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        if (prepared && !(getCurrentPlayer() instanceof FloatingPlayer)) {
            getCurrentPlayer().release();
        }
        setEventListener(null);
        if (moreDialog != null) {
            moreDialog.dismiss();
        }
        if (episodePopup != null && episodePopup.isShowing()) {
            episodePopup.dismiss();
        }
        if (FloatWindow.get() == null) {
            releaseVideos();
        }
    }

    // ---- full screen ----

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer player = super.startWindowFullscreen(context, actionBar, statusBar);
        if (player instanceof DiVideoPlayer) {
            DiVideoPlayer full = (DiVideoPlayer) player;
            full.linesLayout.setVisibility(GONE);
            full.episodeText.setVisibility(full.episodePopup != null ? VISIBLE : GONE);
            full.timeText.setVisibility(VISIBLE);
            full.timeText.setText(timeFormat.format(new Date()));
            full.danmuSendText.setVisibility(VISIBLE);
        }
        return player;
    }

    @Override
    protected void backToNormal() {
        super.backToNormal();
        if (episodePopup != null && episodePopup.isShowing()) {
            episodePopup.dismiss();
        }
        episodeText.setVisibility(GONE);
        timeText.setVisibility(GONE);
        renderLines();
    }

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        DiVideoPlayer sf = (DiVideoPlayer) from;
        DiVideoPlayer st = (DiVideoPlayer) to;
        st.eventListener = sf.eventListener;
        st.prepared = sf.prepared;
        st.playUrl = sf.playUrl;
        st.prepareTime = sf.prepareTime;
        st.lines = sf.lines;
        st.selectedLine = sf.selectedLine;
        st.episodePopup = sf.episodePopup;
        st.videoTitle = sf.videoTitle;
        st.episodeTitle = sf.episodeTitle;
        st.endJump = sf.endJump;
        st.endJumped = sf.endJumped;
        st.lastPosition = sf.lastPosition;
        st.lastTickPosition = sf.lastTickPosition;
        st.danmakuList = sf.danmakuList;
        st.danmakuIndex = sf.danmakuIndex;
        st.setDanmakuShow(sf.danmakuShow);
        st.speedIndex = sf.speedIndex;
        st.speedSwitchText.setText(sf.speedSwitchText.getText());
        st.seekStepSeconds = sf.seekStepSeconds;
        st.showVipTip = sf.showVipTip;
        st.jumpDialog = sf.jumpDialog;
        if (st.prepared) {
            st.startTicker();
        }
    }

    // ---- result layouts: failure and end overlays show only in their own state ----

    private void hideResultLayouts() {
        setViewShowState(mErrorLayout, GONE);
        setViewShowState(mCompleteLayout, GONE);
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        hideResultLayouts();
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        hideResultLayouts();
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        hideResultLayouts();
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        hideResultLayouts();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        hideResultLayouts();
    }

    @Override
    protected void changeUiToClear() {
        super.changeUiToClear();
        hideResultLayouts();
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        setViewShowState(mErrorLayout, VISIBLE);
        setViewShowState(mCompleteLayout, GONE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        setViewShowState(mErrorLayout, GONE);
        setViewShowState(mCompleteLayout, VISIBLE);
    }
}
