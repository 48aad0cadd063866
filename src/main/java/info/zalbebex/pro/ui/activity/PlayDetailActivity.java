/*
 * Plays one episode of a show, getting its video address either from a cached address or by
 * loading the episode page in a WebView and catching the video request it makes. loadEpisode tries
 * a cached address first and falls back to parseAndLoad. The WebView's request interceptor,
 * EventBus events and the page's JavaScript bridge all pass candidate addresses to readyPlay,
 * which screens them and starts the player through playVideoUrl and startPlayback. currentUrl,
 * currentPlayUrl, playLines and the stopped and resumed flags are shared by these paths. The same
 * screen also saves watch progress, switches episodes, lines and quality, sends danmaku, shares,
 * and opens picture-in-picture or a floating window.
 */
package info.zalbebex.pro.ui.activity;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import org.jsoup.nodes.Document;
import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.privenix.core.base.BaseFragment;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.LogUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.privenix.materialdialogs.util.DialogUtils;

import info.zalbebex.pro.AnimeConfig;
import info.zalbebex.pro.R;
import info.zalbebex.pro.http.BaseNetProvider;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.DataCacheService;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.JumpVideo;
import info.zalbebex.pro.mvp.model.entity.ParseRule;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;
import info.zalbebex.pro.mvp.model.entity.ShareInfo;
import info.zalbebex.pro.mvp.model.entity.UserInfo;
import info.zalbebex.pro.mvp.model.entity.VideoItem;
import info.zalbebex.pro.mvp.model.entity.WatchRecord;
import info.zalbebex.pro.mvp.model.entity.setting.DanmuSetting;
import info.zalbebex.pro.mvp.model.webs.WebParse;
import info.zalbebex.pro.mvp.presenter.CacheDataHelper;
import info.zalbebex.pro.ui.activity.web.HttpWebView;
import info.zalbebex.pro.ui.activity.web.PlayerActivity;
import info.zalbebex.pro.ui.activity.web.WebActivity;
import info.zalbebex.pro.ui.activity.web.WebPlayActivity;
import info.zalbebex.pro.ui.adapter.ContentPagerAdapter2;
import info.zalbebex.pro.ui.adapter.SwitchVideoAdapter;
import info.zalbebex.pro.ui.fragment.CommentFragment;
import info.zalbebex.pro.ui.fragment.InputDialogFragment;
import info.zalbebex.pro.ui.fragment.PlayDetailFragment;
import info.zalbebex.pro.ui.view.DiVideoPlayer;
import info.zalbebex.pro.ui.view.FoldAnimationUtil;
import info.zalbebex.pro.ui.view.SharePosterDialog;
import info.zalbebex.pro.ui.view.TabLayoutUtils;
import info.zalbebex.pro.ui.view.floatUtil.FloatWindow;
import info.zalbebex.pro.ui.view.floatUtil.FloatingPlayer;
import info.zalbebex.pro.ui.view.webview.DiWebClient;
import info.zalbebex.pro.util.ApiUtils;
import info.zalbebex.pro.util.AssetsBase64Reader;
import info.zalbebex.pro.util.DialogUtil;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.EpisodeComparator;
import info.zalbebex.pro.util.ErrorVideoUtil;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.JsInterface;
import info.zalbebex.pro.util.JsoupUtils;
import info.zalbebex.pro.util.NetworkUtils;
import info.zalbebex.pro.util.PlayUtils;
import info.zalbebex.pro.util.RomUtils;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.TxAdUtils;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.Utils;
import info.zalbebex.pro.util.WebJsEvents;
import info.zalbebex.pro.util.WebJsListener;
import info.zalbebex.pro.util.cache.FirstCache;
import info.zalbebex.pro.util.cache.PlayerCache;
import info.zalbebex.pro.util.cache.UserCache;
import info.zalbebex.pro.util.cache.WifiWarnCache;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import info.zalbebex.pro.util.video.VideoParseRuleCache;
import info.zalbebex.pro.util.video.VideoParseUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class PlayDetailActivity extends DiBaseActivity implements WebJsListener {
    /**
     * Show page link, taken from the "animeLink" intent extra; it keys the comment list, history
     * records, the destroy cleanup and the domain lookup in getAnimeKey.
     */
    String animeLink;
    /**
     * Link of the episode now playing. loadEpisode replaces it on every episode switch, and
     * history, play cache, watch records and line lookups all read it.
     */
    String episodeLink;
    @Override
    public void onImageLoaded(String data) {
        // Forwards the bridge data to WebJsEvents.onCallback and also shows the same text as an
        // info toast.
        WebJsEvents.onCallback(this, data);

        ToastComponent.showInfo(data);
    }

    @Override
    public void onOpenRequested(String data) {
        // The bridge callbacks from here to onErrorReported, except onSubmitted, each pass their
        // data on to one WebJsEvents method with this activity as context.
        WebJsEvents.onError(this, data);
    }

    @Override
    public void onMessageReceived(String data) {
        WebJsEvents.onRequest(this, data);
    }

    @Override
    public void onPageLoaded() {
        WebJsEvents.onInit(this);
    }

    @Override
    public void onDataReceived(String data) {
        WebJsEvents.onTitle(this, data);
    }

    @Override
    public void onLinkLoaded(String data) {
        WebJsEvents.onVideo(this, data);
    }

    @Override
    public void onCoverChanged(String data) {
        WebJsEvents.onScroll(this, data);
    }

    @Override
    public void onTitleChanged(String data) {
        WebJsEvents.onHtml(this, data);
    }

    @Override
    public void onSubmitted(String data) {
        // Receives a comma-joined list of line names from the page. For "a,b," String.split drops
        // the trailing empty piece, giving ["a","b"], which become "js:a" and "js:b".
        if (EmptyUtil.isEmpty(data)) return;
        String[] jsLines = data.split(",");
        // Replaces all earlier lines, cached or from ADD_LINES, so indexes passed to
        // switchPlayLine refer to this list.
        playLines.clear();
        for (String jsLine : jsLines) {
            // Empty names and the two fixed labels here are left out of the line list.
            if (EmptyUtil.isEmpty(jsLine) || "倍速播放器".equals(jsLine) || "源站".equals(jsLine)) continue;
            playLines.add("js:" + jsLine);
        }
        // Posting to the player view hands the list to the player on the UI thread, because bridge
        // calls do not arrive on that thread.
        if (videoPlayer != null) videoPlayer.post(this::applyPlayLines);
    }

    @Override
    public void onErrorReported(String data) {
        WebJsEvents.onMessage(this, data);
    }
    /**
     * Adapter over fragments; it is built once in initViews and holds the detail tab and the
     * comment tab, in that order.
     */
    ContentPagerAdapter2 pagerAdapter;
    List<BaseFragment> fragments = new ArrayList<>();

    /**
     * Per-episode parser from WebParse.getInstance; interceptRequest asks it which URLs to block
     * and which hold the real video.
     */
    private WebParse webParse;
    /**
     * URL and extraction rules from VideoParseRuleCache, used by interceptRequest when webParse
     * does not recognise a request.
     */
    ParseRule parseRule;


    /**
     * Set by bindAnimeDetail; sharing, episode lookup for direct-play sites and history recording
     * read it, and several of them check it for null first.
     */
    AnimeDetail animeDetail;

    String animeTitle;
    @BindView(R.id.cl_parent)
    ConstraintLayout cl_parent;
    @BindView(R.id.tv_retry_load)
    TextView tv_retry_load;
    @BindView(R.id.tv_switch_mode)
    TextView tv_switch_mode;

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.iv_danmu)
    ImageView iv_danmu;
    @BindView(R.id.tv_send_danmu)
    TextView tv_send_danmu;

    /**
     * Loaded in afterCreate and written back through PlayerCache each time controlDanmu toggles
     * it.
     */
    DanmuSetting danmuSetting;
    @BindView(R.id.viewPager)
    ViewPager2 viewPager;

    WatchRecord watchRecord;

    @BindView(R.id.video_player)
    DiVideoPlayer videoPlayer;

    /**
     * No statement in this class assigns false to it, so the about:blank check in
     * onProgressChanged stays active for the life of the page.
     */
    boolean initialLoad = true;

    /** 当前WebView正在解析的页面地址 */
    private String currentUrl;

    /** 页面加载完成后待打开的地址和请求头 */
    private String pendingJsUrl;
    /**
     * Headers that go with pendingJsUrl; both are cleared together once the page reaches 90% and
     * the address has been opened.
     */
    private Map<String, String> pendingHeaders;

    /** 页面是否处于前台 */
    private boolean resumed = false;

    /** 当前播放的视频地址 */
    String currentPlayUrl;

    // 播放第一条线路, 并把全部线路交给播放器
    private void playFirstLine(List<String> lines) {
        if(lines.get(0).contains("#")){
            readyPlay(lines.get(0).split("#")[1]);
        }else{
            readyPlay(lines.get(0));
        }
        if(videoPlayer == null) return;
        // The player gets every line, not only the first, so its line menu can send
        // SWITCH_PLAY_LINE with an index into playLines.
        videoPlayer.setLines(lines);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "ADD_LINES")
    public void bindLines(List<String> lines) {
        // A null or empty list is ignored so the current lines stay in place.
        if (EmptyUtil.isEmpty(lines)) return;
        playLines.clear();
        playLines.addAll(lines);
        if (videoPlayer != null) {
            // Playback is posted to the player view so it starts on its UI queue after the current
            // message finishes.
            videoPlayer.post(() -> playFirstLine(lines));
        }
    }

    private void setupVideoPlayer() {
        // Height is 9/16 of the screen's short side: a portrait width of 1080 gives 1080 × 0.5625
        // = 607.5, cast down to 607.
        int videoHeight = (int) ((ScreenUtils.isPortrait() ? ScreenUtils.getScreenWidth() : ScreenUtils.getScreenHeight()) * 0.5625);
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
        lp.height = videoHeight;
        videoPlayer.setLayoutParams(lp);

        // Show type 0 is passed to GSYVideoType before the player is configured.
        GSYVideoType.setShowType(0);

        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setAutoFullWithSize(true);
        videoPlayer.setRotateViewAuto(true);
        videoPlayer.setFullHideStatusBar(false);
        // Gesture seek ratio and control hide delay; the floating player in enterPip uses its own
        // values, 10 and 4000 ms.
        videoPlayer.setSeekRatio(6);
        videoPlayer.setDismissControlTime(4500);
        videoPlayer.setNeedShowWifiTip(false);
        videoPlayer.setEventListener(new DiVideoPlayer.EventListener() {
            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                if (!isFullscreen && detailFragment != null) {
                    // Returning from full screen restores the scroll position of the detail tab.
                    detailFragment.restoreScrollPosition();
                }
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                // Progress is saved before any retry so the position survives the reset.
                savePlayProgress();
                // A visible retry banner means a cached address was playing; that failure is
                // handled by dropping the cache and parsing the page again, unless a decode-error
                // skip is running and replayFromPosition will restart playback.
                if(tv_retry_load != null && tv_retry_load.getVisibility() == View.VISIBLE) {
                    if(bufferErrorSkip) return;
                    ToastComponent.showWarn("免解析播放失败, 正在尝试重新解析视频!");
                    resetAndLoad(false);
                }
            }

            @Override
            public void onPrepared2() {
                if(videoPlayer == null) return;
                videoPlayer.getCurrentPlayer().hideProgressText();
                String title = videoPlayer.getCurrentPlayer().getTitleTextView().getText().toString();
                // Playback may have been prepared while the activity was in the background; it is
                // paused so it does not play unseen.
                if (!resumed) {
                    // 不在前台时暂停
                    videoPlayer.onVideoPause();
                } else if (EmptyUtil.isNotEmpty(title) && !title.contains("备用") && !title.contains("无字")) {
                    if (videoPlayer == null || videoPlayer.getCurrentPlayer() == null) return;
                    String videoUrl = videoPlayer.getCurrentPlayer().getPlayUrl();
                    // 保存时长超过3分钟的有效视频地址
                    if (EmptyUtil.isNotEmpty(videoUrl) && videoPlayer.getCurrentPlayer().getDuration() > 180000) {
                        UseCase.get(DataCacheService.class).savePlayCache(episodeLink, animeLink, videoUrl)
                                .compose(bindToLifecycle())
                                .subscribe(new BaseObserve<BaseResp>() {
                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(@NonNull BaseResp resp) {

                                    }
                                });
                    }
                }
                // Once a video is ready the parsing page is no longer needed; turning off
                // JavaScript and pausing it stops further requests from reaching interceptRequest.
                // openPage turns both back on.
                if (webView != null) {
                    webView.getSettings().setJavaScriptEnabled(false);
                    webView.stopLoading();
                    webView.onPause();
                }
                // History is only recorded once the show details have arrived through
                // BIND_ANIME_DETAIL.
                if (EmptyUtil.isNotEmpty(detailFragment.getCurrentEpisodeName()) && animeDetail != null) {
                    recordHistory(detailFragment.getCurrentEpisodeName());
                }
                // Posts URL, duration and title, in that order, on the "CAST_TV" tag for any
                // subscriber that casts to a TV.
                EventBus.getDefault().post(new ArrayList<Object>() {{
                    add(currentPlayUrl);
                    add(videoPlayer.getDuration());
                    add(videoPlayer.getTitleTextView().getText().toString());
                }}, "CAST_TV");
            }

            @Override
            public boolean shouldSkipAutoNext() {
                // Returning false leaves the player's automatic next-episode behaviour unchanged.
                return false;
            }
        });
    }

    public void recordHistory(String episodeName) {
        // 防止进行重复历史操作
        if (watchedEpisodes.contains(episodeLink)) return;
        UseCase.get(UserService.class).addHistory(animeTitle,
                cover, animeLink, episodeName, episodeLink, Boolean.FALSE)
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(@NonNull BaseResp resp) {
                        // A link is added to watchedEpisodes only after the server call succeeds,
                        // so a failed call can be retried on the next prepare.
                        AnimeConfig.cacheEnabled = true;
                        if (watchedEpisodes == null) return;
                        watchedEpisodes.add(episodeLink);
                    }
                });
    }

    PlayDetailFragment detailFragment = null;

    /**
     * Loads the saved watch record keyed by the title with all whitespace removed, the same key
     * saveWatchProgress writes; "My Show" becomes "MyShow".
     */
    private void loadWatchRecord(Integer s) throws Throwable {
        if (EmptyUtil.isEmpty(animeTitle)) return;
        watchRecord = Utils.getDaoSession().getWatchRecordDao().load(animeTitle.replaceAll("\\s", ""));
    }
    /**
     * Every WebView request, and ServiceWorker requests registered in createWebView, passes
     * through webClient.
     */
    boolean parseEnabled = true;
    WebView webView;
    DiWebClient webClient = new DiWebClient() {
        boolean pageStarted = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageStarted = false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // WebView calls this on a background thread; all work goes to interceptRequest with no
            // encoding.
            return interceptRequest(request.getUrl().toString(), request.getRequestHeaders(), request.getMethod(), null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView on the current page instead of following intent: or
            // youku links that would open other apps.
            if (url.startsWith("intent") || url.startsWith("youku")) return true;

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view,
                                    int errorCode,
                                    String description,
                                    String failingUrl) {
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler,
                                       SslError error) {
            // Cancelling the handler makes the page's HTTPS resources with certificate errors fail
            // to load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean onRenderProcessGone(WebView view,
                                           RenderProcessGoneDetail detail) {
            // On Android O and later with a custom ROM, a crashed renderer is handled by throwing
            // away the WebView and creating a new hidden one; returning true tells the platform
            // the app has dealt with it.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RomUtils.isCustomRom()) {
                    if (detail.didCrash()) {
                        ToastComponent.showError("webview 渲染进程奔溃, 请尝试升级WebView组件到最新版本");
                        if (webView != null) {
                            webView.destroy();
                            webView = null;
                        }
                        // createWebView returns early while webView is set, so the field must be
                        // cleared first for a new WebView to be built.
                        createWebView(false);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        // 拦截网页请求, 识别出视频地址后交给播放器
        @Override
        public WebResourceResponse interceptRequest(String url,
                                                    Map<String, String> requestHeaders,
                                                    String method,
                                                    String encoding
        ) {
            // Checks run in a fixed order: blocked prefixes, local page templates, parser
            // blocklist, edd pages, parser video match, segment blocking, range requests, generic
            // rule matching. The first one that decides ends the method.
            LogUtils.logWithTag("shouldOverrideUrlLoading", "url:" + url);
            LogUtils.logWithTag("shouldOverrideUrlLoading", "requestHeaders:" + requestHeaders.toString());
            // Blocked prefixes and quick-app schemes get an empty page so the parsing page cannot
            // jump out of the WebView.
            if (url.startsWith(ApiUtils.blockedUrlPrefix) || url.startsWith("hap://app/")
                    || url.contains("fastapp") || url.contains("openquick")
                    || url.contains("openspecialquick")) {
                return emptyResponse();
            }
            if (requestHeaders.containsKey("Referer")) {
                // The Referer the page sent is kept per URL in BaseNetProvider.refererMap for
                // later requests to that URL.
                BaseNetProvider.refererMap.put(url, requestHeaders.get("Referer"));
            }
            // 部分播放页用本地模板替换
            try {
                // Two kinds of player page are answered from bundled assets, read through
                // AssetsBase64Reader and served as HTML, instead of from the network.
                if(url.contains("player/?vid=")) {
                    return new WebResourceResponse("text/html", "UTF-8", AssetsBase64Reader.readAsStream(Utils.getApp(), "ffys/player.png"));
                } else if(url.contains("jqq") && url.contains("jx/player.php?vid=")) {
                    return new WebResourceResponse("text/html", "UTF-8", AssetsBase64Reader.readAsStream(Utils.getApp(), "jqq/player.png"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(webParse != null  && webParse.notLoadUrl(url)){
                return emptyResponse();
            }

            String range = requestHeaders.get("Range");

            // Runs alongside the other checks; for the two hosts it handles, it fetches the page
            // separately and plays what it finds.
            getEddVideoUrl(url);

            if (webParse != null) {
                // When the parser recognises the video, playback is posted to the UI thread, and
                // the request itself is still fetched so the page keeps working.
                String videoUrl = webParse.getRealVideoUrl(url);
                if (EmptyUtil.isNotEmpty(videoUrl)) {
                    LogUtils.debug("realVideoUrl:" + videoUrl);
                    if (webParse != null && webParse.isErrorVideoUrl(videoUrl)) {
                        return interceptWithHttpView(url, requestHeaders, method, encoding);
                    }
                    if (videoPlayer != null) {
                        LogUtils.info("开始播放");
                        videoPlayer.post(() -> playFromVideoUrl(videoUrl));
                    }
                    return interceptWithHttpView(url, requestHeaders, method, encoding);
                }
            }

            if (url.contains("ott-prepush-valipl") || url.split("\\?")[0].endsWith(".ts")) {
                return emptyResponse();
            }
            String videoUrl;
            // A request with a "Range: bytes..." header is a media download, so its URL is taken
            // as the video without checking rules.
            if(EmptyUtil.isNotEmpty(range) && range.startsWith("bytes")) {
                videoUrl = url;
            } else {
                // Pages, scripts, styles and images are forwarded unchanged before the URL rules
                // are tried.
                if (isNonVideoUrl(url)) {
                    return interceptWithHttpView(url, requestHeaders, method, encoding);
                }

                // URL rules are picked for the current episode; a match means the request holds or
                // leads to the video, and the other rules pull the address out of it.
                if (VideoParseUtils.matches(VideoParseUtils.selectRules(parseRule.getUrlRules(), episodeLink), url)){
                    videoUrl = VideoParseUtils.extractUrl(parseRule.getOtherRules(), url);
                    String accept = requestHeaders.get("Accept");
                    // When the address extracted is the request URL itself and the page asked for
                    // text or images, the request is a page resource and is not played.
                    if (url.equals(videoUrl) && EmptyUtil.isNotEmpty(accept) && (accept.contains("text") || accept.contains("image"))) {
                        return interceptWithHttpView(url, requestHeaders, method, encoding);
                    }
                } else {
                    // 不是视频, 继续加载
                    return interceptWithHttpView(url, requestHeaders, method, encoding);
                }
            }
            if(webParse != null  && webParse.isErrorVideoUrl(url)){
                return interceptWithHttpView(url, requestHeaders, method, encoding);
            }
            if(videoPlayer != null) {
                LogUtils.info( "开始播放");
                // Only the address is handed to the UI thread; readyPlay there drops repeats, so
                // many matching requests start playback once.
                videoPlayer.post(() -> playFromScriptUrl(videoUrl));
            }

            return interceptWithHttpView(url, requestHeaders, method, encoding);
        }

        /**
         * 从页面脚本的eddnew调用中提取视频地址
         * @param url
         */
        public void getEddVideoUrl(String url) {
            // Only these two hosts serve pages with an eddnew(...) call, so all other URLs skip
            // the extra fetch.
            if (url.contains("://m3u8.yyd.me") || url.contains("://js.yyydyyy.cc")) {
                // The page is downloaded and parsed on an IO thread and the result delivered on
                // the main thread; any exception while fetching or extracting ends in the empty
                // onError.
                JsoupUtils.fetchDocument(url).map(document -> extractEddUrl(document))
                        .subscribeOn(((Schedulers.io())))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserve<String>() {
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(@NonNull String videoUrl) {
                                // A result containing markup or quote characters means the split
                                // did not isolate an address, so it is dropped.
                                if (videoUrl.contains("<") || videoUrl.contains(">")
                                        || videoUrl.contains("'") || videoUrl.contains("[")) return;
                                LogUtils.debug("getEddVideoUrl: " + videoUrl);
                                if (videoUrl.startsWith("http")) {
                                    if (videoPlayer != null) {
                                        readyPlay(videoUrl);
                                    }
                                } else {
                                    if (webView == null) return;
                                    // A value that is not an http address is handed to the bundled
                                    // player page as its url query parameter.
                                    webView.loadUrl("file:///android_asset/video.player.example/index.html?url=" + videoUrl);
                                }
                            }
                        });
            }
        }

        private String extractEddUrl(Document document) throws Throwable {
            // Takes the last script block: for "f(); eddnew('abc.m3u8','x');" the split on
            // "eddnew('" leaves "abc.m3u8','x');" and the split on "'," gives "abc.m3u8". With no
            // eddnew call the whole script comes back and is rejected by onNext's checks.
            String js = document.select("script").last().outerHtml();
            String[] array = js.split("eddnew\\('");
            String eddSuffix = array[array.length - 1];
            return eddSuffix.split("',")[0];
        }

        private void playFromVideoUrl(String videoUrl) {
            readyPlay(videoUrl);
        }

        private void playFromScriptUrl(String videoUrl) {
            readyPlay(videoUrl);
        }

    private WebResourceResponse interceptWithHttpView(String url, Map<String, String> requestHeaders, String method, String encoding) {
                // Fetches the request through HttpWebView; on an exception it returns null, and a
                // null reply makes the WebView load the request itself.
                WebResourceResponse response = null;
                try {
                    response = HttpWebView.interceptRequest(url, requestHeaders, method, encoding);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }
        };



    List<String> playLines = new ArrayList<>();
    private List<String> watchedEpisodes = new ArrayList<>();



    /**
     * Refreshed from the current user in collect before the share sheet opens, and passed to the
     * poster dialog.
     */
    String shareCode = "";
    boolean bufferErrorSkip = false;// 解码出错正在跳过片段
    String cover = "";
    MaterialDialog wifiWarnDialog;
    MaterialDialog unlockDialog;
    /**
     * While true, each progress report of 90% or more in onProgressChanged reads lines from the
     * page; parseAndLoad sets it and switchPlayLine clears it.
     */
    boolean jsLinesPending = false;

    /**
     * Handle of the pending fallback-hint timer; scheduleFallbackHint and cancelFallbackTimer use
     * it to keep at most one timer running.
     */
    private BaseObserve<Long> fallbackTimer = null;

    private static void ignoreWifiCheck(CompoundButton a, boolean b) {

    }

    private void onWifiWarnConfirmed(MaterialDialog a, DialogAction b) {

        // Ticking the checkbox turns off future mobile-data warnings before playback starts.
        if (a.isPromptCheckBoxChecked()) {
            WifiWarnCache.setWifiWarnEnabled(false);
        }
        startPlayback();
    }

    private void parseAndLoad(String url) {
        // Any hint timer left from a previous page is cancelled so it cannot fire during the new
        // parse.
        cancelFallbackTimer();
        // Creates a full-size WebView behind the other views if none exists; an existing one is
        // reused.
        createWebView(true);
        // 页面加载后读取页面里的线路
        jsLinesPending = true;
        // The hint text shows on the player while the page loads.
        String hint = isSlowSource() ? "该源首次解析较慢, 解析中请稍后..." : "线路解析中...";
        loadUrlWithHint(url, url, hint);
    }

    private void loadUrlWithHint(String url, String referer, String hint) {
        openPage(url, referer, null, hint);
    }

    private void loadUrlInWebView(String url, String referer, Map<String, String> headers) {
        if(webView == null) return;
        // Called before every load; its effect lies in BaseNetProvider.
        BaseNetProvider.prepareLoad();
        // Explicit headers win over a referer, and with neither the URL is loaded with no extra
        // headers.
        if (headers != null) {
            webView.loadUrl(url, headers);
        } else if (EmptyUtil.isNotEmpty(referer)) {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", referer);
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url);
        }
    }

    private void openPage(String url, String referer, Map<String, String> headers, String statusText) {
        // Loading the URL already showing is skipped so repeated calls do not restart the page.
        if(webView == null || EmptyUtil.isEmpty(url) || url.equals(webView.getUrl())) {
            return;
        }
        if(videoPlayer == null ) return;

        if(url.contains(",") && ( url.startsWith(Api.mainParseSite) ||
                url.startsWith(Api.backupParseSite) || url.startsWith(Api.mirrorParseSite) )){
            url = url.split(",")[1];//取出要解析的链接放在后面
            referer = Api.mainParseSite + "/";
        }

        videoPlayer.getCurrentPlayer().showLoadingState();
        if (EmptyUtil.isNotEmpty(statusText))
            videoPlayer.getCurrentPlayer().showProgressText(statusText);

        // readyPlay ignores an address equal to currentUrl, so the page itself is never played,
        // and case 5 of collect opens it in the web player.
        currentUrl = url;

        // JavaScript and the WebView were turned off by onPrepared2 or switchDataSource; they are
        // turned back on before the new page loads.
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.onResume();

        // For these sites about:blank is loaded first and the target 100 ms later;
        // onProgressChanged also swaps a blank page that reaches 20% for currentUrl.
        if (Api.blankFirstSiteKeys.contains(getAnimeKey())) {
            // 先加载空白页, 稍后再打开目标地址
            webView.loadUrl("about:blank");

            String pageUrl = url;
            String pageReferer = referer;
            webView.postDelayed(() -> loadPageAfterBlank(pageUrl, pageReferer, headers), 100);
        } else {
            loadUrlInWebView(url, referer, headers);
        }

    }

    private void openPageWithHeaders(String src, Map<String, String> headers) {
        openPage(src, null, headers, "");
    }

    private void loadPageAfterBlank(String src, String referer, Map headers) {

        loadUrlInWebView(src, referer, headers);
    }

    private void resetAndLoad(boolean showUnlockWarn) {

        // With the warning requested and still enabled, the dialog is built once and shown, and
        // the reset happens only if the user confirms.
        if(showUnlockWarn && FirstCache.isShowRetryLoadDialog()) {
            if(unlockDialog == null) {
                unlockDialog = new MaterialDialog.Builder(this).title("提示")
                        .content("免解析是直接播放缓存的旧视频地址, " +
                                "如果遇到播放卡顿、播放重复等问题可点击该按钮获取最新资源!")
                        .positiveText("确定")
                        .checkBoxPrompt("不再提示", false, PlayDetailActivity::ignoreUnlockCheck)
                        .onPositive(this::onUnlockConfirmed).negativeText("取消").build();
            }

            unlockDialog.show();
            return;
        }
        // 放弃缓存地址, 重新解析视频
        tv_retry_load.setVisibility(View.GONE);
        // Clearing currentPlayUrl lets readyPlay accept the same address again if the fresh parse
        // finds it.
        currentPlayUrl = null;
        stopped = true;
        if(videoPlayer.getCurrentPlayer() != null && videoPlayer.getCurrentPlayer() instanceof DiVideoPlayer ) {
            videoPlayer.getCurrentPlayer().resetPlayer();
        }
        // Parses the current episode's page again.
        parseAndLoad(episodeLink);
    }

    private static void ignoreUnlockCheck(CompoundButton a, boolean b) {

    }

    private void onUnlockConfirmed(MaterialDialog a, DialogAction b) {

        if (a.isPromptCheckBoxChecked()) {
            // Ticking the checkbox records that this warning has been shown, which is FirstCache's
            // switch for the dialog.
            FirstCache.markRetryLoadDialogShown();
        }
        resetAndLoad(false);
    }

    private void playUrlDirect(String el) {
        if(videoPlayer == null ) return;

        // Hides the player controls, then passes the text to sendDanmakuText.
        videoPlayer.getCurrentPlayer().hideAllWidget();
        videoPlayer.getCurrentPlayer().sendDanmakuText(el);
    }

    private void playUrlDelayed(String el) {
        if(videoPlayer == null) return;

        // Waits 1000 ms before sending, so the input dialog that calls it has time to close first.
        videoPlayer.postDelayed(() -> playUrlDirect(el), 1000);
    }

    private void startPlayback() {

        // 如果是上次观看的一集就跳到上次位置
        if (isSameEpisodeWatched()) {
            ToastComponent.showInfo("正在跳到上次观看位置!");
            videoPlayer.getCurrentPlayer()
                    .setSeekOnStart(watchRecord.getProgress());
            // Jump times are looked up per show first and then from the "DEFAULT_ALL" record
            // shared by all shows.
            JumpVideo jumpVideo = Utils.getDaoSession()
                    .getJumpVideoDao()
                    .load(animeTitle);
            if (jumpVideo == null) {
                jumpVideo = Utils.getDaoSession()
                        .getJumpVideoDao()
                        .load("DEFAULT_ALL");
            }
            if (jumpVideo != null && jumpVideo.getEnd() > 0) {
                videoPlayer.setEndJump(jumpVideo.getEnd());
            }

        } else {
            JumpVideo jumpVideo = Utils.getDaoSession()
                    .getJumpVideoDao()
                    .load(animeTitle);
            if (jumpVideo == null) {
                jumpVideo = Utils.getDaoSession()
                        .getJumpVideoDao()
                        .load("DEFAULT_ALL");
            }
            if (jumpVideo != null) {
                if (jumpVideo.getStart() > 0) {
                    // Times are in milliseconds; a start of 85000 shows 85 seconds in the toast.
                    ToastComponent.showInfo("正在跳过片头:" + (jumpVideo.getStart() / 1000) + "秒!");
                    videoPlayer.getCurrentPlayer()
                            .setSeekOnStart(jumpVideo.getStart());
                }
                if (jumpVideo.getEnd() > 0) {
                    videoPlayer.setEndJump(jumpVideo.getEnd());

                }
            }

        }
        // The player is reset and then started; the seek positions set above are applied when
        // playback starts.
        if(videoPlayer !=null && episodeLink != null){
            videoPlayer.getCurrentPlayer().resetPlayer();
            videoPlayer.hideProgressText();
            videoPlayer.getCurrentPlayer().startPlayLogic();
        }
    }

    private void playVideoUrl(String videoUrl) {
        if(videoPlayer == null) return;
        // Non-http addresses are dropped here as well as in readyPlay, since this method only
        // plays network URLs.
        if (!videoUrl.startsWith("http")) {
            return;
        }

        // From here on readyPlay treats this address as already playing and ignores repeats of it.
        currentPlayUrl = videoUrl;
        videoPlayer.hideProgressText();
        // 拼接集数
        String title = animeTitle;
        if(detailFragment != null) {
            title = animeTitle + " " + detailFragment.getCurrentEpisodeName();
        }

        // Episodes from the desktop-UA site need the configured referer, with a trailing "/", on
        // the video request.
        if (episodeLink.startsWith(Api.desktopUaSite)
                && EmptyUtil.isNotEmpty(Api.desktopUaReferer)) {
            videoPlayer.getCurrentPlayer()
                    .setMapHeadData(new HashMap<String, String>() {{
                        put("Referer", Api.desktopUaReferer + "/");
                    }});
        }
        // The second argument is true only when the Exo2 player manager is active, with the
        // external cache dir as its folder.
        videoPlayer.getCurrentPlayer().setUp(currentPlayUrl,
                PlayerFactory.getPlayManager() instanceof Exo2PlayerManager,
                Utils.getApp().getExternalCacheDir(), title);
        stopped = false;
        // On mobile data with warnings on, playback waits for the non-cancelable dialog;
        // "continue" runs startPlayback through onWifiWarnConfirmed and cancel leaves the video
        // set up but not started.
        if (WifiWarnCache.isWifiWarnEnabled() && !NetworkUtils.isWifiConnected()) {
            if (wifiWarnDialog == null) {
                wifiWarnDialog = new MaterialDialog.Builder(this).content(R.string.wifi_warn)
                        .positiveText("继续播放")
                        .checkBoxPrompt("不再提示", false, PlayDetailActivity::ignoreWifiCheck)
                        .onPositive(this::onWifiWarnConfirmed).negativeText("取消").cancelable(false)
                        .build();
            }
            wifiWarnDialog.show();
        } else {
            startPlayback();
        }

    }

    private void evaluateJavascript(String el) {
        if (webView == null) return;

        // The script's return value is not used.
        webView.evaluateJavascript(el, s -> ignoreResult(s));
    }

    private static void ignoreResult(String s) {

    }

    private void blankWebPage() {
        if (webView == null) return;

        // Replacing the page with about:blank stops it from making further requests once a cached
        // address is playing.
        webView.loadUrl("about:blank");

    }

    private void createWebView(boolean visible) {
        // At most one WebView exists; later calls reuse it until onRenderProcessGone clears the
        // field.
        if (webView != null) return;
        // ServiceWorker发出的请求同样交给webClient拦截
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N, ServiceWorker requests are also sent through
                // webClient.interceptRequest, so video requests made by a worker are seen too.
                ServiceWorkerController serviceWorkerController = ServiceWorkerController.getInstance();
                serviceWorkerController.setServiceWorkerClient(new ServiceWorkerClient() {
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
                        return webClient != null
                                ? webClient.interceptRequest(request.getUrl().toString(), request.getRequestHeaders(), request.getMethod(), null)
                                : null;
                    }
                });
                ServiceWorkerWebSettings webSettingsCompat = serviceWorkerController.getServiceWorkerWebSettings();
                webSettingsCompat.setAllowContentAccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The application context is used, so the WebView does not hold this activity; the JS
            // bridge added in configureWebView still refers to it.
            webView = new WebView(this.getApplicationContext());
            if (visible) {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(layoutParams);
                // Index 0 puts the WebView first among the parent's children, below the player and
                // content drawn after it.
                cl_parent.addView(webView, 0);
            } else {
                // A hidden WebView gets 0×0 params and is not added to the layout.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
                webView.setLayoutParams(layoutParams);
            }
            configureWebView();
        } catch (Exception e) {
            e.printStackTrace();
            // When creation fails with "webview" in the message, the failure is stored in
            // PlayerCache, the user is asked to update the component and the page closes.
            if(e.getMessage() != null && e.getMessage().contains("webview")) {
                PlayerCache.setWebViewUnavailable(true);
                Toast.makeText(this, "系统WebView组件异常, 请到google play或其他市场搜索WebView进行更新!",Toast.LENGTH_LONG).show();
                finish();
            }

        }


    }

    private WebResourceResponse emptyResponse() {
        try {

            // An empty HTML body with status supplied by WebResourceResponse blocks the resource
            // without an error page.
            return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("".getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getAnimeKey() {
        // Missing links map to the literal "null" so lookups in Api.blankFirstSiteKeys still get a
        // string.
        if (animeLink == null) return "null";

        return HttpParamUtil.getDomain(animeLink);

    }

    /**
     * True when the saved record is for this episode link, or when both sides have episode titles
     * that EpisodeComparator treats as the same episode.
     */
    private boolean isSameEpisodeWatched() {
        if (watchRecord == null || EmptyUtil.isEmpty(episodeLink) || EmptyUtil.isEmpty(watchRecord.getEpisodeLink())) {
            return false;
        }

        if (watchRecord.getEpisodeLink().equals(episodeLink)) {
            return true;
        }

        if (EmptyUtil.isNotEmpty(watchRecord.getEpisodeTitle())
                && videoPlayer != null
                && EmptyUtil.isNotEmpty(videoPlayer.getEpisodeTitle())) {
            return EpisodeComparator.isSameEpisode(watchRecord.getEpisodeTitle(),
                    videoPlayer.getEpisodeTitle());
        }

        return false;
    }

    private boolean isSlowSource() {
        if (EmptyUtil.isEmpty(animeLink)) {
            return false;
        }
        return false;
    }

    /**
     * 是否是非视频类的请求(页面、脚本、样式和图片)
     * @param url
     * @return
     */
    private boolean isNonVideoUrl(String url) {
        if (EmptyUtil.isEmpty(url)) {
            return true;
        }

        String cleanUrl = url.split("\\?")[0];
        if (url.endsWith(".html")) return true;
        if (url.contains("js") && url.endsWith(".mp3")) return true;
        if (cleanUrl.endsWith(".js")
                || cleanUrl.endsWith(".css")
                || cleanUrl.endsWith(".gif")
                || cleanUrl.endsWith(".png")
                || cleanUrl.endsWith(".jpg")
                || cleanUrl.endsWith(".jpeg")) return true;


        return false;
    }




    /**
     * Passes the current playLines to the player on the UI thread.
     */
    private void applyPlayLines() {
        if(videoPlayer == null) return;

        videoPlayer.setLines(playLines);
    }

    /**
     * True while switching episodes, lines, resetting or stopped in the background;
     * onConfigurationChanged only updates a prepared player while it is false.
     */
    boolean  stopped;

    private void onQualitySelected(BaseQuickAdapter adapter, View view, int position) {
        // The chosen quality is shown, marked selected and played at once.
        VideoItem videoItem = switchVideoAdapter.getItem(position);
        if (videoItem == null) return;
        tv_switch_mode.setText("清晰度:" + videoItem.getName());
        switchVideoAdapter.setSelectedPosition(position);
        qualityDialog.dismiss();
        if(videoPlayer == null) return;

        // The current position is kept when there is one; otherwise the position from the previous
        // switch is reused, and getVideoList sets it back to 0 for a new list.
        if (videoPlayer.getCurrentPosition() > 0) {
            playPosition = videoPlayer.getCurrentPosition();
        }

        videoPlayer.getCurrentPlayer()
                .setUp(videoItem.getVideoUrl(), PlayerFactory.getPlayManager() instanceof Exo2PlayerManager,
                        Utils.getApp().getExternalCacheDir(), animeTitle);
        videoPlayer.getCurrentPlayer().setSeekOnStart(playPosition);
        videoPlayer.getCurrentPlayer().startPlayLogic();
    }

    private void showQualityDialog(View view) {
        // The dialog is built once around switchVideoAdapter and shown again on later taps.
        if (qualityDialog == null) {
            qualityDialog = new MaterialDialog.Builder(this).title("选择清晰度")
                    .customView(DialogUtils.listView(this, null, switchVideoAdapter, new LinearLayoutManager(this)), false)
                    .positiveText("取消").build();
        }
        qualityDialog.show();

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Closes any floating player so only this screen plays.
        FloatWindow.destroy();
        parseRule = VideoParseRuleCache.get();
        webParse = WebParse.getInstance(episodeLink);
        // Episodes on the two direct-play sites wait for BIND_ANIME_DETAIL to start loading; here
        // only their watch record is read. Other episodes start loading now.
        if (!episodeLink.startsWith(Api.directPlaySite) && !episodeLink.startsWith(Api.directPlaySiteAlt)) {
            // 详情页带来的缓存视频地址直接播放
            PlayDetail playDetail = (PlayDetail) getIntent().getSerializableExtra("playDetail");
            Episode cached = null;
            // A cached address from the detail page becomes an Episode with that address, so
            // loadEpisode plays it without the play cache or page parsing.
            if (playDetail != null && EmptyUtil.isNotEmpty(playDetail.getCacheVideoUrl())) {
                cached = new Episode();
                cached.setName(playDetail.getNumber());
                cached.setLink(episodeLink);
                cached.setVideoUrl(playDetail.getCacheVideoUrl());
            }
            loadEpisode(episodeLink, cached);
        } else {
            Observable<Integer> observable = Observable.just(1);
            observable.doOnNext(this::loadWatchRecord)
                    .compose(bindToLifecycle())
                    .subscribe(new BaseObserve<Integer>() {
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(@NonNull Integer integer) {

                        }
                    });
        }
    }

    public void configureWebView() {
        WebSettings setting = webView.getSettings();
        // JavaScript and DOM storage are needed for the episode pages to run their players and
        // make the video requests the interceptor catches.
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        // These sites get a desktop-like UA: each "Android" and "Mobile" becomes "Mac", so "Linux;
        // Android 13; ... Mobile Safari" reads "Linux; Mac 13; ... Mac Safari".
        if (episodeLink.startsWith(Api.mainParseSite) || episodeLink.startsWith(Api.mirrorParseSite)
                || Api.blankFirstSiteKeys.contains(getAnimeKey())) {
            // 使用桌面版UA
            setting.setUserAgentString(setting.getUserAgentString()
                    .replace("Android", "Mac")
                    .replace("Mobile", "Mac"));

        } else if (episodeLink.startsWith(Api.desktopUaSite)) {
            setting.setUserAgentString(setting.getUserAgentString()
                    .replace("Android", "Mac")
                    .replace("Mobile", "Mac"));
        }
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setAllowFileAccess(true);
        setting.setSupportZoom(true);
        setting.setLoadWithOverviewMode(false);
        setting.setUseWideViewPort(false);
        setting.setDomStorageEnabled(true);
        setting.setNeedInitialFocus(true);
        // Safe Browsing is turned off only where the androidx WebView feature reports support for
        // it.
        if (WebViewFeature.isFeatureSupported("SAFE_BROWSING_ENABLE")) {
            WebSettingsCompat.setSafeBrowsingEnabled(setting, false);
        }

        // Exposes JsInterface under the name "didi_control"; the line-reading script calls
        // didi_control.getLines with its result.
        webView.addJavascriptInterface(new JsInterface(this), "didi_control");
        setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // 硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setting.setDatabaseEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);

                // A blank page at 20% or more is stopped and replaced by currentUrl, finishing the
                // blank-first load that openPage starts.
                if(initialLoad && newProgress >=20) {
                    if("about:blank".equals(view.getUrl())) {
                        webView.stopLoading();
                        webView.loadUrl(currentUrl);
                        return;
                    }
                }

                if(jsLinesPending && newProgress >= 90) {

                    // A pending address is opened with its headers once and cleared; otherwise the
                    // page's lines are read.
                    if (EmptyUtil.isNotEmpty(pendingJsUrl)) {
                        openPageWithHeaders(pendingJsUrl, pendingHeaders);
                        pendingJsUrl = null;

                        pendingHeaders = null;
                    } else {
                        LogUtils.debug("执行getLines js了，newProgress:" + newProgress);
                        // Collects the text of every visible link in the element with id
                        // "playroad" as "a,b," and sends it to the page bridge's getLines.
                        evaluateJavascript("javascript: var a_list = document.getElementById('playroad').getElementsByTagName('a'); " +
                                "var result = ''; for(var i = 0;i<a_list.length;i++){if(window.getComputedStyle(a_list[i]).display != 'none'){result = result + a_list[i].text + ','}}; " +
                                "didi_control.getLines(result);");
                    }

                }
                // Once the page has fully loaded, the fallback hint timer starts.
                if (newProgress >= 100) {
                    scheduleFallbackHint();
                }
            }
        });
        webView.setWebViewClient(webClient);
    }

    public void scheduleFallbackHint() {
        cancelFallbackTimer();
        // Waits 8 seconds when isSlowSource reports a slow source and 4 otherwise; the timer is
        // bound to the lifecycle so it stops with the activity.
        fallbackTimer = Observable.timer(isSlowSource() ? 8 : 4, TimeUnit.SECONDS).compose(bindToLifecycle())
                .subscribeWith(new BaseObserve<Long>() {
                    @Override
                    public void onNext(@NonNull Long aLong) {
                        if(videoPlayer == null ) return;

                        // If no address was set by then, the player shows a hint to try another
                        // line.
                        if(videoPlayer.getPlayUrl() == null ) {
                            videoPlayer.getCurrentPlayer().showProgressText("解析好像失败啦，换个线路试试吧...");
                        }
                    }
                });

    }

    public void cancelFallbackTimer() {
        if(fallbackTimer != null && !fallbackTimer.isDisposed()) {
            fallbackTimer.dispose();
        }
    }

    @OnClick(R.id.tv_send_danmu)
    void openDanmuLayout() {
        showSendDanmuLayout(null);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SHOW_SEND_DANMU_LAYOUT")
    private void showSendDanmuLayout(String args) {
        if (videoPlayer == null) return;

        // Danmaku can only be sent while a video is playing; the text from the dialog is sent 1
        // second later by playUrlDelayed.
        if (!videoPlayer.getCurrentPlayer().isInPlayingState()) {
            ToastComponent.showWarn("请等待视频播放");
            return;
        }
        new InputDialogFragment(InputDialogFragment.danmuType, text -> playUrlDelayed(text))
                .showDialog(getSupportFragmentManager());
    }

    /**
     * Recreated by getVideoList for each new quality list.
     */
    SwitchVideoAdapter switchVideoAdapter;
    MaterialDialog qualityDialog;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Values saved in onSaveInstanceState are put back into the intent, so every later read of
        // the extras, including in collect, sees them after a restore.
        if (savedInstanceState != null) {
            if( EmptyUtil.isNotEmpty(savedInstanceState.getString("link"))) {
                getIntent().putExtra("link", savedInstanceState.getString("link"));
            }
            if( EmptyUtil.isNotEmpty(savedInstanceState.getString("title"))) {
                getIntent().putExtra("title", savedInstanceState.getString("title"));
            }
            if( EmptyUtil.isNotEmpty(savedInstanceState.getString("animeLink"))) {
                getIntent().putExtra("animeLink", savedInstanceState.getString("animeLink"));
            }
        }

        animeLink = getIntent().getStringExtra("animeLink");

        episodeLink = getIntent().getStringExtra("link");
        animeTitle = getIntent().getStringExtra("title");

        // Both links are required; without either the page is closed.
        if (EmptyUtil.isEmpty(animeLink) || EmptyUtil.isEmpty(episodeLink)) {
            finish();
        }

        tabLayout.addTab(tabLayout.newTab().setText("详情"));
        tabLayout.addTab(tabLayout.newTab().setText("评论"));
        // The detail fragment is kept in a field because player callbacks ask it for the episode
        // name and scroll restore.
        detailFragment = PlayDetailFragment.newInstance(animeLink, episodeLink, animeTitle);
        fragments.add(detailFragment);

        fragments.add(CommentFragment.newInstanceWithSendLayout(animeLink, animeTitle, true));
        pagerAdapter = new ContentPagerAdapter2<>(this, fragments);
        viewPager.setAdapter(pagerAdapter);
        // Tab titles are set by position: 0 is the detail tab and any other the comment tab.
        TabLayoutUtils.setupTabs(tabLayout, viewPager, PlayDetailActivity::setTabTitle);

        setupVideoPlayer();
    }

    private static void setTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(position == 0 ? "详情" : "评论");
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {


        return 0;
    }

    @Override
    protected View provideContentView() {
        // Builds the whole screen in code; the ids given here are the ones the @BindView fields
        // name.
        ConstraintLayout parent = new ConstraintLayout(this);
        parent.setId(R.id.cl_parent);
        parent.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        DiVideoPlayer videoPlayer = new DiVideoPlayer(this);
        videoPlayer.setId(R.id.video_player);
        // Starts at 200dp; setupVideoPlayer later sets the 16:9 height.
        ConstraintLayout.LayoutParams playerParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(200)
        );
        parent.addView(videoPlayer, playerParams);

        View divider = new View(this);
        // Height 0 with top-to-bottom and bottom constraints makes the background view fill the
        // space below the player.
        ConstraintLayout.LayoutParams dividerParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        TypedValue backgroundTypedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.backgroundMain, backgroundTypedValue, true);
        divider.setBackgroundResource(backgroundTypedValue.resourceId);
        dividerParams.topToBottom = R.id.video_player;
        dividerParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        parent.addView(divider, dividerParams);

        LinearLayout contentLayout = new LinearLayout(this);
        ConstraintLayout.LayoutParams contentParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        // Same constraints as the background view, so the content column sits over it below the
        // player.
        contentParams.topToBottom = R.id.video_player;
        contentParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        parent.addView(contentLayout, contentParams);

        TextView tvRetryLoad = new TextView(this);
        tvRetryLoad.setId(R.id.tv_retry_load);
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        TypedValue hintBackground = new TypedValue();
        getTheme().resolveAttribute(R.attr.hint_background, hintBackground, true);
        tvRetryLoad.setBackgroundResource(hintBackground.resourceId);
        TypedValue selectableTypedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableTypedValue, true);
        tvRetryLoad.setBackgroundResource(selectableTypedValue.resourceId);
        tvRetryLoad.setGravity(Gravity.CENTER);
        tvRetryLoad.setPadding(0, SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));
        tvRetryLoad.setText("免解析播放中, 点击获取最新视频资源!");
        TypedValue colorMainTypedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorMain, colorMainTypedValue, true);
        tvRetryLoad.setTextColor(colorMainTypedValue.data);
        tvRetryLoad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvRetryLoad.setTypeface(Typeface.DEFAULT_BOLD);
        // Hidden until loadEpisode plays an address from the play cache.
        tvRetryLoad.setVisibility(View.GONE);
        contentLayout.addView(tvRetryLoad, retryParams);

        TextView tvSwitchMode = new TextView(this);
        tvSwitchMode.setId(R.id.tv_switch_mode);
        LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        tvSwitchMode.setBackgroundResource(hintBackground.resourceId);
        tvSwitchMode.setBackgroundResource(selectableTypedValue.resourceId);
        tvSwitchMode.setGravity(Gravity.CENTER);
        tvSwitchMode.setPadding(0, SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));
        tvSwitchMode.setText("点击切换到直连解析模式，解析更稳定");
        tvSwitchMode.setTextColor(colorMainTypedValue.data);
        tvSwitchMode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvSwitchMode.setTypeface(Typeface.DEFAULT_BOLD);
        // Hidden until GET_VIDEO_LIST delivers quality options.
        tvSwitchMode.setVisibility(View.GONE);
        contentLayout.addView(tvSwitchMode, switchParams);

        LinearLayout tabRow = new LinearLayout(this);
        LinearLayout.LayoutParams tabRowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(40)
        );
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(tabRow, tabRowParams);

        TabLayout tabLayout = (TabLayout) getLayoutInflater().inflate(R.layout.tablayout, null);
        LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(
                0,
                SizeUtils.dp2px(40)
        );
        // Weight 1 lets the tabs take the row width left after the danmaku controls.
        tabLayoutParams.weight = 1;
        tabLayout.setId(R.id.tabLayout);
        tabRow.addView(tabLayout, tabLayoutParams);

        LinearLayout danmuContainer = new LinearLayout(this);
        LinearLayout.LayoutParams danmuParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                SizeUtils.dp2px(30)
        );
        danmuParams.gravity = Gravity.CENTER_VERTICAL;
        // 15dp of right margin keeps the danmaku pill off the screen edge.
        danmuParams.setMargins(0, 0, SizeUtils.dp2px(15), 0);
        danmuContainer.setLayoutParams(danmuParams);
        danmuContainer.setBackgroundResource(R.drawable.bg_danmu_input_all);
        danmuContainer.setPadding(SizeUtils.dp2px(1), SizeUtils.dp2px(1), SizeUtils.dp2px(1), SizeUtils.dp2px(1));
        tabRow.addView(danmuContainer);

        TextView tvSendDanmu = new TextView(this);
        tvSendDanmu.setId(R.id.tv_send_danmu);
        tvSendDanmu.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        tvSendDanmu.setBackgroundResource(R.drawable.bg_danmu_input);
        tvSendDanmu.setGravity(Gravity.CENTER);
        int paddingH = SizeUtils.dp2px(15);
        tvSendDanmu.setPadding(paddingH, 0, paddingH, 0);
        tvSendDanmu.setText("点我发弹幕");
        tvSendDanmu.setSingleLine(true);
        TypedValue textDescTypedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.text_description, textDescTypedValue, true);
        tvSendDanmu.setTextColor(textDescTypedValue.data);
        tvSendDanmu.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.text_size_micro));
        danmuContainer.addView(tvSendDanmu);

        FrameLayout flDanmu = new FrameLayout(this);
        LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                SizeUtils.dp2px(30)
        );
        flParams.gravity = Gravity.CENTER;
        flDanmu.setLayoutParams(flParams);
        flDanmu.setPadding(paddingH, 0, paddingH, 0);
        danmuContainer.addView(flDanmu);

        ImageView ivDanmu = new ImageView(this);
        ivDanmu.setId(R.id.iv_danmu);
        FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(
                SizeUtils.dp2px(30),
                SizeUtils.dp2px(30)
        );
        ivParams.gravity = Gravity.CENTER;
        ivDanmu.setLayoutParams(ivParams);
        int padding = SizeUtils.dp2px(5);
        ivDanmu.setPadding(padding, padding, padding, padding);
        ivDanmu.setImageResource(R.drawable.icon_danmu_open);
        flDanmu.addView(ivDanmu);

        View dividerBottom = new View(this);
        dividerBottom.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(0.7f)
        ));
        dividerBottom.setBackgroundResource(hintBackground.resourceId);
        contentLayout.addView(dividerBottom);

        ViewPager2 viewPager2 = new ViewPager2(this);
        viewPager2.setId(R.id.viewPager);
        LinearLayout.LayoutParams viewPagerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The pager fills the rest of the column under the divider.
        contentLayout.addView(viewPager2, viewPagerParams);

        return parent;
    }

    @Override
    protected void afterCreate() {
        danmuSetting = PlayerCache.getDanmuSetting();
        // Posting waits for layout so the width stored as the tag is the measured one, not 0.
        tv_send_danmu.post(this::applyDanmuState);
    }

    private void applyDanmuState() {
        if(tv_send_danmu == null) return;

        tv_send_danmu.setTag(R.id.tag_view_size, tv_send_danmu.getWidth());
        // With danmaku off, the send button is hidden and the closed icon shown.
        if (!danmuSetting.isEnable()) {
            tv_send_danmu.setVisibility(View.GONE);
            iv_danmu.setImageResource(R.drawable.icon_danmu_close);
        }
    }

    @OnClick(R.id.iv_danmu)
    void controlDanmu() {
        danmuSetting.setEnable(!danmuSetting.isEnable());
        // The send button folds in or out over 500 ms, the player's danmaku visibility follows,
        // and the new setting is saved.
        FoldAnimationUtil.toggle(tv_send_danmu, 500, FoldAnimationUtil.Direction.HORIZONTAL);
        videoPlayer.setDanmakuShow(danmuSetting.isEnable());
        iv_danmu.setImageResource(
                danmuSetting.isEnable() ? R.drawable.icon_danmu_open : R.drawable.icon_danmu_close);

        PlayerCache.setDanmuSetting(danmuSetting);
    }

    SharePosterDialog posterDialog;

    QMUIBottomSheet shareSheet;
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (isInPictureInPictureMode) {
            // The tabs are hidden while in picture-in-picture so only the player shows.
            viewPager.setVisibility(View.GONE);
        } else {
            // 小窗被关闭时页面已在后台, 直接结束
            if (stoppedInBackground) {
                finish();
            }

            viewPager.setVisibility(View.VISIBLE);
        }
    }

    private void onShareSheetClick(QMUIBottomSheet sheet, View itemView) {
        sheet.dismiss();

        // Tag 0 opens the poster dialog and any other tag shares text; the tags come from the
        // sheet items built in collect.
        int tag = (Integer) itemView.getTag();
        if (tag == 0) {
            ShareInfo shareInfo = new ShareInfo();
            List<String> posts = shareInfo.getPosts();
            // 把封面放在第一张
            if(EmptyUtil.isNotEmpty(posterPath)) posts.add(0, posterPath);

            if (posterDialog == null) {
                // The dialog is created once, with the share code, URL and title known at that
                // time.
                posterDialog = new SharePosterDialog(this,  posts,
                        shareCode, UserCache.getShareUrl(), animeDetail.getTitle());
            }

            posterDialog.show();

        } else {
            UIHelper.shareText(this,
                    "来一起看 『"+ animeDetail.getTitle() + "』" + "吧! \n"
                            + "简介: " + animeDetail.getIntro()
                            + "\n下载app："
                            + UserCache.getShareUrl());

        }
    }

    public void loadEpisode(String url, Episode selectedEpisode) {
        if(webParse != null) {
            // Line lookup for the new episode starts before anything else, bound to the lifecycle.
            webParse.getLines(url, bindToLifecycle());
        }
        // episodeLink changes before the async chain, so callbacks and interceptors from here on
        // use the new episode.
        episodeLink = url;
        if(videoPlayer == null) return;
        videoPlayer.getCurrentPlayer().resetPlayer();
        Observable<Integer> observable = Observable.just(1);
        // On the subscribing thread: load the watch record, then use the episode's own address or
        // ask CacheDataHelper for a cached one.
        observable.doOnNext(this::loadWatchRecordAsync)
                .flatMap(s -> resolveEpisodeUrl(selectedEpisode, url, s))
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<String>() {

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup falls back to parsing the page.
                        if(tv_retry_load == null) return;

                        tv_retry_load.setVisibility(View.GONE);
                        parseAndLoad(episodeLink);
                    }

                    private void retryClick(View view) {
                        resetAndLoad(true);
                    }

                    @Override
                    public void onNext(String videoUrl) {
                        if(tv_retry_load == null ) return;
                        if (EmptyUtil.isNotEmpty(videoUrl)) {


                            // The banner and its retry action appear only when the address came
                            // from the play cache rather than from the given episode.
                            if (selectedEpisode == null
                                    || EmptyUtil.isEmpty(selectedEpisode.getVideoUrl())) {
                                tv_retry_load.setVisibility(View.VISIBLE);
                                tv_retry_load.setOnClickListener(view -> retryClick(view));
                                LogUtils.info( "开始免解析播放");

                            }
                            readyPlay(videoUrl);
                            // The parsing page is blanked because a cached address is being
                            // played.
                            blankWebPage();
                        } else {
                            // 无缓存时进行解析播放
                            tv_retry_load.setVisibility(View.GONE);
                            parseAndLoad(episodeLink);
                        }
                    }
                });
    }

    private static ObservableSource<String> resolveEpisodeUrl(Episode selectedEpisode, String episode, Integer s2) throws Throwable {
        // An episode that already carries an address is used as is; otherwise CacheDataHelper
        // looks the link up.
        if (selectedEpisode != null
                && EmptyUtil.isNotEmpty(selectedEpisode.getVideoUrl())) {
            return Observable.just(selectedEpisode.getVideoUrl());
        }
        return CacheDataHelper.loadVideoUrl(episode);
    }

    private void loadWatchRecordAsync(Integer s) throws Throwable {
        if (EmptyUtil.isEmpty(animeTitle)) return;
        watchRecord = Utils.getDaoSession().getWatchRecordDao().load(animeTitle.replaceAll("\\s", ""));
    }


    @Override
    public void onBackPressed() {

        DiVideoPlayer videoPlayer = this.videoPlayer;
        // The player handles back first, then GSY's window full screen, and only then does the
        // activity go back.
        if (videoPlayer != null && videoPlayer.handleBackPress()) {
            return;
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a prepared player that is not stopped is told about the configuration change.
        if(videoPlayer != null && videoPlayer.getPrepared() && !stopped){

            videoPlayer.getCurrentPlayer().onConfigChanged(this, newConfig, true, true);
        }
    }

    @Override
    protected void onDestroy() {
        cancelFallbackTimer();
        // The player is released before the WebView is torn down.
        videoPlayer.releaseAll();
        if (webView != null) {
            // The WebView is paused, stopped, has JavaScript turned off and history cleared, then
            // is destroyed.
            webView.onPause();
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }

        DialogUtil.dismiss(wifiWarnDialog, unlockDialog, qualityDialog);
        super.onDestroy();
        // The show's stored detail entry is removed after the base class has finished.
        AnimeConfig.removeDetail(animeLink);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Progress is saved each time the page leaves the foreground, including when
        // picture-in-picture or another app takes over.
        savePlayProgress();
    }

    /**
     * Local file of the downloaded cover; stays null until the download finishes.
     */
    String posterPath;

    /**
     * Set in onStop and cleared in onResume; onPictureInPictureModeChanged reads it to tell a
     * closed small window.
     */
    boolean stoppedInBackground;
    /** 切换清晰度时的续播位置 */
    long playPosition = 0;

    /**
     * 解码出错时从出错位置往后16秒重新播放
     */
    private void replayFromPosition(long position) {
        // Clearing the flag first lets onPlayError handle the next failure normally.
        bufferErrorSkip = false;
        if(videoPlayer == null ) return;

        videoPlayer.getCurrentPlayer().setUp(
                currentPlayUrl,
                PlayerFactory.getPlayManager() instanceof Exo2PlayerManager,
                Utils.getApp().getExternalCacheDir(),
                animeTitle
        );

        // Restarts 16 seconds after the failing position: an error at 62000 ms restarts at 78000
        // ms.
        videoPlayer.getCurrentPlayer().setSeekOnStart(position+16000);
        videoPlayer.getCurrentPlayer().startPlayLogic();
    }

    private void saveWatchProgress(long duration, Long position) throws Throwable {
        // No position or a duration of 0 or 1 means nothing useful has been played, so nothing is
        // saved.
        if (position <= 0) return;
        if(duration <= 1)  return;

        // 剩余不到30秒当作已看完, 删除记录
        if(duration- position <= 30000) {
            if(watchRecord != null ) {
                Utils.getDaoSession().getWatchRecordDao().delete(watchRecord);
            } else {
                Utils.getDaoSession().getWatchRecordDao().deleteByKey(animeTitle.replaceAll("\\s", ""));
            }
            return;
        }

        if (watchRecord == null) watchRecord = new WatchRecord();

        // 历史记录的animeTitle去掉了空白字符
        watchRecord.setAnimeName(animeTitle.replaceAll("\\s", ""));
        watchRecord.setAnimeLink(animeLink);
        watchRecord.setEpisodeLink(episodeLink);
        watchRecord.setEpisodeTitle(videoPlayer.getEpisodeTitle());
        watchRecord.setTotalDuration(duration);
        watchRecord.setProgress(position);
        // insertOrReplace keeps one record per show, keyed by the title without whitespace.
        Utils.getDaoSession().getWatchRecordDao().insertOrReplace(watchRecord);
    }

    /**
     * 保存当前播放进度
     */
    public void savePlayProgress() {
       // Saves with an observer that ignores the result.
       savePlayProgressThen(new BaseObserve<Long>() {
           @Override
           public void onError(Throwable e) {

           }

           @Override
           public void onNext(@NonNull Long aLong) {

           }

       });
    }

    public void savePlayProgressThen(BaseObserve<Long> observer) {
        if (videoPlayer != null && videoPlayer.getCurrentPlayer() != null && !EmptyUtil.isEmpty(animeTitle)) {
            long positionWhenPlaying = videoPlayer.getCurrentPlayer().getCurrentPositionWhenPlaying();
            // When the playing position is 0 or less, the player's stored position is used
            // instead.
            long position = positionWhenPlaying <= 0 ? videoPlayer.getCurrentPosition() : positionWhenPlaying;
            long duration = videoPlayer.getCurrentPlayer().getDuration();
            // The database write runs on an IO thread and the observer is called back on the main
            // thread.
            Observable.just(position)
                    .doOnNext(progress -> saveWatchProgress(duration, progress))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
            return;
        }
        // Without a player or title nothing is saved, but 1 is still emitted so the observer's
        // onNext runs; switchDataSource depends on this to continue.
        Observable.just(1L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
       
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Marks the page as in the foreground and playing, so onPrepared2 no longer pauses new
            // videos.
            stoppedInBackground = false;
            resumed = true;
            stopped = false;
            GSYVideoManager.onResume(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The three intent extras are saved so initViews can restore them.
        outState.putString("title", getIntent().getStringExtra("title"));
        outState.putString("link", getIntent().getStringExtra("link"));
        outState.putString("animeLink", getIntent().getStringExtra("animeLink"));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the page as in the background; onPrepared2 then pauses new videos and
        // onPictureInPictureModeChanged finishes on leaving the small window.
        stoppedInBackground = true;
        stopped = true;
        resumed = false;

        TxAdUtils.closeInterstitials();
        GSYVideoManager.onPause();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GET_VIDEO_LIST")
    public void getVideoList(List<VideoItem> videoItems) {
        // A new quality list shows the switcher set to auto and resets the resume position.
        tv_switch_mode.setVisibility(View.VISIBLE);
        tv_switch_mode.setText("清晰度: 自动");
        playPosition = 0;
        switchVideoAdapter = new SwitchVideoAdapter(videoItems);
        switchVideoAdapter.setOnItemClickListener((adapter, view, position) -> onQualitySelected(adapter, view, position));
        tv_switch_mode.setOnClickListener(view -> showQualityDialog(view));
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "START_PLAY")
    private void readyPlay(String videoUrl) {

        if (videoPlayer == null) return;

        // Addresses must start with "http"; other values from the page are dropped.
        if (!videoUrl.startsWith("http")) return;

        // The page being parsed, the address already playing and known error videos are ignored,
        // so repeated catches from the interceptor start playback once.
        if (videoUrl.equals(currentUrl) || videoUrl.equals(currentPlayUrl)
                || ErrorVideoUtil.isErrorVideo(videoUrl)) {
            return;
        }
        playVideoUrl(videoUrl);


    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "DEQUEUE_OUTPUT_BUFFER_ERROR")
    public void outputBufferError(String args) {
        if(videoPlayer == null) return;

        // The flag stops onPlayError from reparsing while the skip is in progress.
        bufferErrorSkip = true;
        long position = videoPlayer.getCurrentPosition();
        ToastComponent.showError("遇到广告或错误片段，正在尝试自动跳过!");

        // The position is read now and the replay runs 500 ms later.
        videoPlayer.postDelayed(() ->  replayFromPosition(position), 500);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "PLAY_NEXT")
    public void playNext(String args) {
        if(videoPlayer == null) return;
        videoPlayer.playNextEpisode();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "BIND_ANIME_DETAIL")
    public void bindAnimeDetail(AnimeDetail animeDetail) {
        if (animeDetail == null) {
            return;
        }
        this.animeDetail = animeDetail;

        // The cover URL is stored for history, and the image is downloaded in the background to a
        // file used as the first share poster.
        cover = animeDetail.getCover();
        Glide.with(this).downloadOnly().load(this.animeDetail.getCover())
                .into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                posterPath = resource.getAbsolutePath();
            }
        });

        if (videoPlayer == null) return;

        videoPlayer.showEpisodeSelect(animeDetail, episodeLink);
        // The player gets the title and the default episode name as its ids and shown title.
        videoPlayer.setVideoIds(animeTitle, animeDetail.getDefaultPlayEpisodeName());
        videoPlayer.setVideoTitle(animeTitle + " " + animeDetail.getDefaultPlayEpisodeName());

        if (EmptyUtil.isNotEmpty(episodeLink)
                && episodeLink.startsWith(Api.directPlaySite) || episodeLink.startsWith(Api.directPlaySiteAlt)) {
            // Direct-play sites start loading here: the episode whose link equals episodeLink is
            // loaded with its own data.
            for (List<Episode> eps : animeDetail.getEpisodes()) {
                for (Episode ep : eps) {
                    if (ep.getLink().equals(episodeLink)) {
                        loadEpisode(ep.getLink(), ep);
                        break;
                    }
                }
            }
        }

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SELECT_PLAY_METHOD")
    public void collect(int which) {
        switch (which) {
            case 0:
                // Case 0 hands the current address to PlayUtils.playVideo.
                PlayUtils.playVideo(currentPlayUrl);
                break;
            case 1:
                // The link may be "site,target"; with exactly two parts the second is opened,
                // otherwise the whole link.
                String[] fileList = getIntent().getStringExtra("link").split(",");
                UIHelper.openFileWithMimeType(fileList.length == 2 ? fileList[1] : fileList[0], "请先下载浏览器!");
                break;
            case 2:
                String title = getIntent().getStringExtra("title");
                String url = getIntent().getStringExtra("link");
                String[] urls = url.split(",");
                String videoUrl;
                if (urls.length == 2) {
                    videoUrl = urls[1];
                } else {
                    videoUrl = urls[0];
                }

                // Without show details the share screen is opened instead of the sheet.
                if (animeDetail == null) {
                    startActivity(new Intent(this, ShareActivity.class));
                    return;
                }

                UserInfo userInfo = UserCache.loadCurrentUser();
                if(userInfo != null) {
                    shareCode = userInfo.getShareCode();
                }

                if (shareSheet == null) {
                    shareSheet = new QMUIBottomSheet.BottomGridSheetBuilder(this)
                            .addItem(R.drawable.icon_share_post, "分享海报", 0, 0)
                            .addItem(R.drawable.icon_more_operation_share_moment, "系统分享", 1, 0)
                            .setOnSheetItemClickListener(this::onShareSheetClick).build();
                }

                shareSheet.show();
                break;
            case 3:
                if(videoPlayer == null) return;

                // Picture-in-picture is refused until the video has been prepared.
                if (!videoPlayer.getPrepared()) {
                    ToastComponent.showInfo("请播放成功后再切换到小窗模式~");
                    return;
                }

                videoPlayer.hideAllWidget();
                enterPip("");
                break;
            case 4:
                // 网页播放: the episode page in the app's web player, with the episodes for its menu
                PlayDetail webDetail = new PlayDetail();
                webDetail.setTitle(animeTitle);
                webDetail.setPlayLink(episodeLink);
                webDetail.setLink(animeLink);
                webDetail.setEpisodes(animeDetail == null ? null : animeDetail.getEpisodes());
                startActivity(new Intent(this, PlayerActivity.class).putExtra("playDetail", webDetail));
                break;
            case 5:
                // 网页全屏播放: the page being parsed, played by the page itself in full screen
                startActivity(new Intent(this, WebPlayActivity.class).putExtra("url", EmptyUtil.isNotEmpty(currentUrl) ? currentUrl : episodeLink));
                break;
            case 6:
                // 网盘资源: the resource site's page of this anime
                startActivity(new Intent(this, WebActivity.class).putExtra("title", animeTitle)
                        .putExtra("url", Api.RESOURCE_URL + "/pan?kw=" + android.net.Uri.encode(animeTitle)));
        }

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "ENTER_PIP")
    public void enterPip(String args) {
        // The small-window feature needs an active membership; otherwise the pay page opens.
        if (!UserCache.isVipActive()) {
            ToastComponent.showError("小窗播放功能需激活会员后使用!");
            UIHelper.openPayPage(this);
            return;
        }
        videoPlayer.reportWatch();
        dismissRewardFloat();
        // The system picture-in-picture is used when enabled in settings, supported by the device
        // and on Android N or later; otherwise a floating window is used.
        if (PlayerCache.getEnableFloatWindows()
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PictureInPictureParams.Builder builder = PictureInPictureParamsFactory.newBuilder();
                Rect sourceRectHint = new Rect();
                if (videoPlayer.isIfCurrentIsFullscreen()) {
                    sourceRectHint.top = 0;
                    sourceRectHint.left = 0;
                    sourceRectHint.bottom = ScreenUtils.getScreenHeight();
                    sourceRectHint.right += ScreenUtils.getScreenWidth();
                    // The platform accepts aspect ratios only up to 2.39:1, so wider screens use
                    // 16:9 (10000/5625); a 2400×1080 screen at 2.22 uses its own ratio.
                    if ((float)ScreenUtils.getScreenWidth()/ScreenUtils.getScreenHeight() > 2.39) {
                        builder.setSourceRectHint(sourceRectHint).setAspectRatio(new Rational(10000, 5625));
                    } else {
                        builder.setSourceRectHint(sourceRectHint).setAspectRatio(new Rational(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()));
                    }
                } else {
                    // Outside full screen the hint starts from the player's drawing rectangle and
                    // is grown by the padding and, when shown, the status bar height.
                    videoPlayer.getDrawingRect(sourceRectHint);
                    int verticalPadding = (videoPlayer.getMeasuredHeight() - sourceRectHint.height()) / 2;
                    int horizontalPadding = (videoPlayer.getMeasuredWidth() - sourceRectHint.width()) / 2;
                    if (!PlayerCache.getShowInStatus()) {
                        sourceRectHint.top = 0;
                        sourceRectHint.bottom += verticalPadding;
                    } else {
                        int statusBarHeight = sourceRectHint.top = QMUIStatusBarHelper.getStatusbarHeight(this);
                        sourceRectHint.bottom += verticalPadding + statusBarHeight;
                    }

                    sourceRectHint.left += horizontalPadding;
                    sourceRectHint.bottom += verticalPadding;

                    sourceRectHint.right += horizontalPadding;
                    builder.setSourceRectHint(sourceRectHint).setAspectRatio(new Rational(sourceRectHint.width(), sourceRectHint.height()));
                }

                enterPictureInPictureMode(builder.build());
            } else {
                // Before Android O picture-in-picture is entered without parameters.
                enterPictureInPictureMode();
            }

            return;
        }

        // 不支持系统小窗时使用悬浮窗播放
        FloatingPlayer gsyVideoPlayer = new FloatingPlayer(this.getApplicationContext());
        gsyVideoPlayer.setShowFullAnimation(false);
        gsyVideoPlayer.setFullHideStatusBar(false);

        gsyVideoPlayer.setSeekRatio(10);
        gsyVideoPlayer.setIsTouchWiget(false);
        gsyVideoPlayer.setIsTouchWigetFull(true);
        gsyVideoPlayer.setReleaseWhenLossAudio(false);
        gsyVideoPlayer.setDismissControlTime(4000);
        gsyVideoPlayer.setNeedShowWifiTip(false);
        gsyVideoPlayer.setTag(R.string.player_link_tag, episodeLink);
        gsyVideoPlayer.setPlayInfo(episodeLink, animeTitle, getIntent().getStringExtra("cover"), animeLink);

        // An existing floating window is left in place and nothing more happens.
        if (FloatWindow.get() != null) {
            return;
        }
        int width = ScreenUtils.isPortrait() ? ScreenUtils.getScreenWidth() : ScreenUtils.getScreenHeight();
        // The window is 16:9 of the screen's short side: 1080 × 0.5625f = 607.5, cast to 607.
        int height = (int) (width * 0.5625f);
        FloatWindow.with(this.getApplicationContext())
                .setView(gsyVideoPlayer)
                .setWidth(width).setHeight(height).setX(0)
                .setY(1, 0.3f)
                .setMoveType(3)
                .setDesktopShow(false)
                .setMoveStyle(500, new BounceInterpolator())
                .build();
        FloatWindow.get().show();
        gsyVideoPlayer.setUp(
                currentPlayUrl,
                false, animeTitle
        );
        // The floating player resumes at the current position, and this page closes.
        gsyVideoPlayer.setSeekOnStart(videoPlayer.getCurrentPlayer().getCurrentPositionWhenPlaying());
        gsyVideoPlayer.startPlayLogic();
        finish();


    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SWITCH_PLAY_EPISODE")
    public void switchDataSource(Episode episode) {
        // Clearing currentPlayUrl and setting stopped makes the next episode start from a clean
        // state.
        currentPlayUrl = null;
        stopped = true;
        // The parsing page is paused and its timer cancelled so requests from the old episode
        // cannot start playback.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.stopLoading();
            webView.onPause();
        }
        cancelFallbackTimer();
        // 先保存当前进度再切换剧集
        savePlayProgressThen(new BaseObserve<Long>() {
            @Override
            public void onNext(Long aLong) {
                videoPlayer.getCurrentPlayer().setVideoIds(animeTitle, episode.getName());
                loadEpisode(episode.getLink(), episode);
                videoPlayer.getCurrentPlayer().setCurrentEpisode(episode);
            }
        });
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SWITCH_PLAY_LINE")
    public void switchPlayLine(int index) {
        videoPlayer.resetPlayer();
        stopped = true;
        currentPlayUrl = null;
        pendingJsUrl = null;
        // Indexes outside playLines and empty entries are ignored after the player has been reset.
        if (playLines.size() <= index) return;
        String line = playLines.get(index);
        if (EmptyUtil.isEmpty(line)) return;
        if (line.startsWith("js:")) {
            // 由网页中的线路按钮切换
            videoPlayer.getCurrentPlayer().showLoadingState();
            videoPlayer.getCurrentPlayer().showProgressText("视频解析中...");
            String lineName = playLines.get(index).replace("js:", "");
            // Backslashes and single quotes are escaped for the JavaScript string: a name A'B
            // becomes A\'B.
            String escapedName = lineName.replace("\\", "\\\\").replace("'", "\\'");
            // Clearing the flag stops onProgressChanged from reading lines again while the clicked
            // line loads.
            jsLinesPending = false;
            webView.getSettings().setJavaScriptEnabled(true);
            webView.onResume();
            // Clicks the link in "playroad" whose text equals the line name, so the page itself
            // loads that line and the interceptor catches its video.
            webView.loadUrl("javascript: var a_list = document.getElementById('playroad').getElementsByTagName('a'); for(var i=0;i<a_list.length;i++){if(a_list[i].text == '"
                    + escapedName + "'){a_list[i].click();break;}};");
            // Starts the hint timer in case the clicked line yields no video.
            scheduleFallbackHint();
        } else if (line.contains("#")) {
            // Other entries are "name#address" or a bare address, as in playFirstLine.
            readyPlay(line.split("#")[1]);
        } else {
            readyPlay(line);
        }
    }

}
