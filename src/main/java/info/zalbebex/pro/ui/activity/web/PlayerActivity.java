/*
 * Plays an episode by loading its page in a WebView, watching loaded resources and a JavaScript
 * bridge for a video address, then passing that address to a native player activity, an external
 * player, or a choice dialog. initData loads the detail's play page. onLoadResource or a bridge
 * callback then sets playLink, and choosePlayer acts on it. playRequested lets choosePlayer act
 * once per page, until a new line or play detail clears it. Event bus subscribers and presenter
 * callbacks switch episode or line by reloading through loadUrlWithReferer. That method also
 * tracks currentUrl, which drives script lookup and error filtering.
 */
package info.zalbebex.pro.ui.activity.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.privenix.core.eventbus.EventBus;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.contract.PlayContract;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;
import info.zalbebex.pro.mvp.presenter.PlayPresenter;
import info.zalbebex.pro.ui.activity.NativePlayerActivity;
import info.zalbebex.pro.ui.view.MyWebView;
import info.zalbebex.pro.ui.view.PlayMenuPopupWindow;
import info.zalbebex.pro.ui.view.RotateLoading;
import info.zalbebex.pro.util.DialogUtil;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.JsInterface;
import info.zalbebex.pro.util.PlayUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.WebJsEvents;
import info.zalbebex.pro.util.WebJsListener;
import info.zalbebex.pro.util.cache.PlayerCache;

import java.util.HashMap;

public class PlayerActivity extends DiBaseActivity implements PlayContract.View, WebJsListener {

    /**
     * Installed by configureWebSettings as the user agent string for every request this WebView
     * makes.
     */
    private static final String CUSTOM_UA =
            "Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.106 Mobile Safari/537.36";
    /**
     * Compared in choosePlayer with PlayerCache.getPlayDefault(): 0 asks through a dialog, 2 opens
     * the native player and 3 hands the link to PlayUtils, while any other stored value does
     * nothing.
     */
    private static final int MODE_ASK = 0;
    private static final int MODE_THIRD_PARTY = 3;
    private static final int MODE_NATIVE = 2;
    private static final String TAG_SWITCH_PLAY_EPISODE = "SWITCH_PLAY_EPISODE";
    private static final String TAG_SWITCH_PLAY_LINE = "SWITCH_PLAY_LINE_BY_POPUP";
    private static final String REFERER_KEY = "Referer";
    // Used when no site-specific script exists: stretches the first video and hands its source to the JS bridge
    private static final String CLEANUP_SCRIPT =
            "javascript: var videoElements = document.getElementsByTagName('video');" +
                    " if(videoElements.length > 0) {" +
                    "    videoElements[0].style.height = '100%';" +
                    "   didi_control.catchVideo(videoElements[0].src)" +
                    " }";
    /**
     * Event bus tag under which onLoadResource posts each newly caught video address.
     */
    private static final String REFRESH_PLAY_URL = "REFRESH_PLAY_URL";
    @BindView(R.id.webview)
    MyWebView mWebView;
    @BindView(R.id.fl_mask)
    FrameLayout fl_mask;
    PlayMenuPopupWindow popupMenu;
    boolean pageLoaded = false;
    MaterialDialog switchDialog = null;
    /**
     * Last link received by onMessageReceived; an identical repeat is dropped, so the same address
     * is not recorded and loaded twice.
     */
    private String lastPlayLink;
    @BindView(R.id.fl_parent)
    FrameLayout fl_parent;
    @BindView(R.id.rl_topbar)
    RelativeLayout rl_topbar;
    @BindView(R.id.ll_loading)
    LinearLayout ll_loading;
    @BindView(R.id.rotateloading)
    RotateLoading rotateloading;
    /**
     * Address most recently loaded through loadUrlWithReferer; it selects the site script, limits
     * error toasts to the main page and goes into the play record.
     */
    private String currentUrl;
    PlayDetail playDetail;
    /**
     * Set as soon as choosePlayer runs, so later caught addresses only update playLink; cleared
     * when a new line or play detail is loaded.
     */
    boolean playRequested = false;
    /**
     * Clipboard text captured in initData and written back in onPause and onBackPressed.
     */
    private String cachePath = null;
    PlayPresenter presenter = new PlayPresenter(this);

    /**
     * Latest video address caught from page resources or the JS bridge; the native and third-party
     * players open this value.
     */
    private String playLink;

    private int mState = MODE_ASK;

    /**
     * Runs script in the current page and does nothing once the view binding has cleared mWebView;
     * the result goes to onScriptResult, which ignores it.
     */
    private void evaluateJs(String script){
        if(mWebView == null) {
            return;
        }
        mWebView.evaluateJavascript(script, PlayerActivity::onScriptResult);
    }

    private static void onScriptResult(String script){
    }

    /**
     * A URL counts as video when it ends in ".mp4" or ".m3u8" with no "?", or in any other case
     * contains "mp4" or "m3u8". For example "a/v.m3u8?t=1" passes the second test, while
     * "a?x=v.mp4" fails because its ending matches but it holds a "?".
     */
    private boolean isVideoUrl(String url){
        if(EmptyUtil.isEmpty(url)){
            return false;
        }
        if(url.endsWith(".mp4") || url.endsWith(".m3u8")){
            if(!url.contains("?")){
                return true;
            }
            return false;
        }
        if(url.contains("mp4") || url.contains("m3u8")){
            return true;
        }
        return false;
    }

    private void hideMask(){
        fl_mask.setVisibility(View.GONE);
    }

    /**
     * Uses the page now shown as the Referer, so a link found inside a page is fetched as if
     * navigated from it.
     */
    private void loadCurrentUrl(String url){
        loadUrlWithReferer(url, mWebView.getUrl());
    }

    /**
     * Reached after a bridge-delivered link; skipped if a player was already chosen for this page.
     */
    private void retryPlay(){
        if(playRequested){
            return;
        }
        choosePlayer();
    }

    /**
     * A touch on the web surface hides the system bars again, logging and ignoring any failure,
     * and brings back the top bar.
     */
    private void onTouchSurface(){
        try {
            UIHelper.hideSystemUi(this);
        } catch(Exception e){
            e.printStackTrace();
        }
        showTopBar();
    }

    /**
     * Any download the page starts goes to PlayUtils.playVideo instead of being saved.
     */
    private static void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength){
        PlayUtils.playVideo(url);
    }

    /**
     * Returns true to consume long presses on images and image links; other targets return false,
     * so the WebView keeps its default handling.
     */
    private boolean onLongClickWeb(View view){
        WebView.HitTestResult hitResult = mWebView.getHitTestResult();
        int type = hitResult.getType();
        if(type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
            return false;
        }
        hitResult.getExtra();
        return true;
    }

    private void onPlayNativeConfirmed(MaterialDialog dialog, DialogAction action){
        openNativePlayer();
    }

    /**
     * Neutral third-party button: plays the caught link, or the detail's fallback address when
     * nothing has been caught yet.
     */
    private void onDialogPositive(MaterialDialog dialog, DialogAction action){
        PlayUtils.playVideo(EmptyUtil.isNotEmpty(playLink) ? playLink : playDetail.getoPlayAddress());
    }

    /**
     * Does nothing when the view is unbound or url is already the loaded page, so repeated events
     * don't restart playback; url must be non-null. currentUrl is updated before the load, so
     * later callbacks compare against the new page.
     */
    private void loadUrlWithReferer(String url, String referer){
        if(mWebView != null && !url.equals(mWebView.getUrl())){
            pageLoaded = false;
            currentUrl = url;
            mWebView.loadUrl(url, new HashMap<String, String>() {
                {
                    put(PlayerActivity.REFERER_KEY, referer);
                }
            });
        }
    }

    /**
     * The native player gets playLink and the title as the "url" and "title" extras.
     */
    private void openNativePlayer(){
        Intent intent = new Intent(this, NativePlayerActivity.class);
        intent.putExtra("url", playLink);
        intent.putExtra("title", playDetail.getTitle());
        startActivity(intent);
        overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep);
    }

    /**
     * Built once and reused, and not cancelable by tapping outside. It shows only while the window
     * has focus and it isn't already visible, so repeated detections don't stack dialogs.
     */
    private void showNativePlayerDialog(){
        if(switchDialog == null){
            switchDialog = new MaterialDialog.Builder(this).content("是否切换到原生播放器以获取更好的播放体验？播放失败可点击右上角按钮换源!").positiveText("播放").negativeText("取消").neutralText(
                    "第三方").onPositive(
                    this :: onPlayNativeConfirmed).cancelable(
                    false).onNeutral(
                    this :: onDialogPositive).build();
        }
        if(hasWindowFocus() && !switchDialog.isShowing()){
            switchDialog.show();
        }
    }

    /**
     * Marks playback as requested before acting, even when the stored mode matches no case, so
     * later video resources on this page don't trigger it again.
     */
    private void choosePlayer(){
        playRequested = true;
        int state = PlayerCache.getPlayDefault();
        if(state != MODE_ASK){
            switch(state){
                case MODE_NATIVE: {
                    openNativePlayer();
                    break;
                }
                case MODE_THIRD_PARTY:{
                    PlayUtils.playVideo(playLink);
                    break;
                }
                default:{}
            }
        } else{
            showNativePlayerDialog();
        }
    }

    /**
     * Shows the top bar and has the presenter schedule its delayed action.
     */
    private void showTopBar(){
        rl_topbar.setVisibility(View.VISIBLE);
        presenter.scheduleDelayedAction();
    }

    @Override
    public void onPageLoaded(){
    }

    @Override
    public void showLoading(){
        if(ll_loading == null){
            return;
        }
        // The mask covering the page appears only for sites JsUtil supports. It is removed when
        // the bridge reports an empty link or when no site script applies.
        if(JsUtil.isSupportedSite(currentUrl)){
            fl_mask.setVisibility(View.VISIBLE);
        }
        ll_loading.setVisibility(View.VISIBLE);
        rotateloading.setStart(true);
        rotateloading.start();
    }

    @Override
    public void onDataReceived(String content){
        WebJsEvents.onTitle(this, content);
    }

    public void initWebView(){
        configureWebSettings(mWebView);
        mWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress){
                super.onProgressChanged(view, newProgress);
                // At full progress, loading is hidden and either the site script or CLEANUP_SCRIPT
                // is injected. Only the CLEANUP_SCRIPT path hides the mask here; for a site script
                // it stays until the bridge reports an empty link. The fl_mask check skips all of
                // this after unbind.
                if(newProgress >= 100 && fl_mask != null){
                    hideLoading();
                    String script = JsUtil.getIframeScript(currentUrl);
                    if(script == null){
                        evaluateJs(CLEANUP_SCRIPT);
                        fl_mask.setVisibility(View.GONE);
                        return;
                    }
                    evaluateJs(script);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient(){

            private void selectPlayer(){
                choosePlayer();
            }

            @Override
            public void onLoadResource(WebView webView, String url){
                super.onLoadResource(webView, url);
                // Skips non-video resources and addresses equal to the current page or the link
                // already caught, so each new address is posted only once.
                if(!isVideoUrl(url)){
                    return;
                }
                if(url.equals(currentUrl) || url.equals(playLink)){
                    return;
                }
                playLink = url;
                EventBus.getDefault().post(playLink, REFRESH_PLAY_URL);
                if(playRequested){
                    return;
                }
                // Choosing a player is posted to the view's queue instead of running inside this
                // callback.
                webView.post(() -> selectPlayer());
            }

            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                super.onPageStarted(view, url, favicon);
                pageLoaded = false;
                showLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                // Subresource errors are ignored; only a failure of the main page loaded through
                // loadUrlWithReferer shows the toast.
                if(!failingUrl.equals(currentUrl)){
                    return;
                }
                ToastComponent.showError("加载失败, 请检查网络!");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                // Cancelling the handler aborts the load of any resource that has a certificate
                // error.
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request){
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Returning true stops the WebView from loading the URL, which happens for
                // addresses starting with "intent" or the other listed prefix; any other URL
                // follows the default decision.
                boolean loaded = true;
                if(!url.startsWith("intent")){
                    if(url.startsWith("youku")){
                        loaded = true;
                    } else{
                        loaded = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return loaded;
            }
        });
        mWebView.setTouchListener(this :: onTouchSurface);
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> onDownloadStart(
                url, userAgent, contentDisposition, mimeType, contentLength));
        mWebView.setOnLongClickListener(this :: onLongClickWeb);
    }

    public void configureWebSettings(WebView webView){
        // Registered before any page loads; the bridge name must match the didi_control object
        // that CLEANUP_SCRIPT calls.
        webView.addJavascriptInterface(new JsInterface(this), "didi_control");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(CUSTOM_UA);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        // Lets http content load inside https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setUseWideViewPort(true);
    }

    @Override
    public void onLinkLoaded(String title){
    }

    @Override
    public void onMessageReceived(String link){
        // An empty link leaves nothing to load, so only the mask is removed. Mask and WebView work
        // is posted to their views so it runs on the UI thread.
        if(EmptyUtil.isEmpty(link)){
            fl_mask.post(() -> hideMask());
            return;
        }
        if(EmptyUtil.isNotEmpty(lastPlayLink) && lastPlayLink.equals(link)){
            return;
        }
        lastPlayLink = link;
        // The play record uses the page URL that is current before the new link loads.
        presenter.submitPlayRecord(currentUrl, playDetail.getTitle(), link);
        mWebView.post(() -> loadCurrentUrl(link));
    }

    @Override
    public void onTitleChanged(String title){
    }

    @Override
    public void onCoverChanged(String title){
        WebJsEvents.onScroll(this, title);
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState){
        UIHelper.setupFullScreen(this);
        return R.layout.activity_player;
    }

    @Override
    public void onErrorReported(String title){
        WebJsEvents.onMessage(this, title);
    }

    @Override
    protected void initViews(Bundle savedInstanceState){
    }

    /**
     * Stores a link delivered through the listener, then retries choosing a player unless one was
     * already chosen.
     */
    @Override
    public void onImageLoaded(String link){
        playLink = link;
        mWebView.post(() -> retryPlay());
    }

    @Override
    protected void afterCreate(){
    }

    /**
     * Only hides the top bar; the menu and switch handlers call it before acting.
     */
    @Override
    public void showPlayError(){
        rl_topbar.setVisibility(View.GONE);
    }

    @Override
    public void onOpenRequested(String uri){
        WebJsEvents.onError(this, uri);
    }

    @Override
    @OnClick(R.id.iv_back)
    public void onBackPressed(){
        // Puts the clipboard text captured at start back before closing, as onPause does too.
        UIHelper.copyToClipboard(cachePath);
        finish();
    }

    @OnClick({R.id.iv_menu, R.id.iv_player})
    void onClick(View view){
        int id = view.getId();
        if(id == R.id.iv_menu){
            // The popup is created and filled with the current detail only on first use.
            if(popupMenu == null){
                popupMenu = new PlayMenuPopupWindow(this);
                popupMenu.fillDetail(playDetail);
            }
            showPlayError();
            popupMenu.show(getWindow().getDecorView());
        } else if(id == R.id.iv_player){
            // With a caught link the user chooses through the dialog; without one, the detail's
            // fallback address goes straight to the external player.
            if(EmptyUtil.isNotEmpty(playLink)){
                showNativePlayerDialog();
            } else{
                PlayUtils.playVideo(playDetail.getoPlayAddress());
            }
        }
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState){
        // The clipboard is read before anything loads so it can be restored later. The WebView is
        // configured before the first load so the bridge and settings apply. The intent must carry
        // the "playDetail" extra.
        cachePath = UIHelper.getClipboardText();
        initWebView();
        playDetail = (PlayDetail) getIntent().getSerializableExtra("playDetail");
        loadUrlWithReferer(playDetail.getPlayLink(), playDetail.getLink());
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Dismissed here so a visible dialog does not outlive the activity's window.
        DialogUtil.dismiss(switchDialog);
    }

    @Override
    protected void onPause(){
        super.onPause();
        UIHelper.copyToClipboard(cachePath);
        mWebView.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onSubmitted(String msg){
    }

    /**
     * Delivered on the main thread; hides the top bar and asks the presenter for the chosen
     * episode's play detail.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = TAG_SWITCH_PLAY_EPISODE)
    public void switchPlayEpisode(Episode episode){
        showPlayError();
        presenter.loadPlayDetail(episode.getLink());
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = TAG_SWITCH_PLAY_LINE)
    public void switchPlayLine(int index){
        // index picks from playDetail.getLines(). The Referer is the line URL itself when the
        // anime link is empty or contains the listed marker; otherwise it is the anime link.
        // playRequested is cleared so this line's video can choose a player again.
        String url = playDetail.getLines().get(index);
        playRequested = false;
        showPlayError();
        if(EmptyUtil.isEmpty(playDetail.getAnimeLink()) || playDetail.getAnimeLink().contains("dilidili")){
            loadUrlWithReferer(url, url);
        } else{
            loadUrlWithReferer(url, playDetail.getAnimeLink());
        }
    }

    @Override
    public void hideLoading(){
        // Skipped after unbind, when the bound views are null.
        if(ll_loading == null){
            return;
        }
        ll_loading.setVisibility(View.GONE);
        rotateloading.stop(null);
    }

    @Override
    public void showPlayDetail(PlayDetail detail){
        playRequested = false;
        playDetail = detail;
        if(popupMenu == null){
            popupMenu = new PlayMenuPopupWindow(this);
            popupMenu.fillDetail(detail);
        } else if(popupMenu.getSelectedLine() != 0 && EmptyUtil.isNotEmpty(detail.getLines()) && detail.getLines().size() > popupMenu.getSelectedLine()){
            detail.setPlayLink((String) detail.getLines().get(popupMenu.getSelectedLine()));
        }
        loadUrlWithReferer(detail.getPlayLink(), detail.getPlayLink());
    }
}
