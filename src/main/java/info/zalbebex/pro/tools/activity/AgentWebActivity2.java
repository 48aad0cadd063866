/*
 * Shows a web page in an AgentWeb view placed inside ll_parent, under a toolbar titled from the
 * intent and with a share menu. initData copies the intent extras into fields and then calls
 * initWeb, which builds the web view and loads url with an optional Referer header. Every finished
 * page passes through onPageLoaded, which flushes cookies, sets RESULT_OK and, for rule editing,
 * hands the page's HTML on. The share sheet uses the address currently shown, while the menu
 * checks the starting url. The pause, resume and destroy callbacks reach the web view only once
 * agentWeb exists.
 */
package info.zalbebex.pro.tools.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebListenerManager;
import com.just.agentweb.WebViewClient;
import com.google.gson.Gson;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.ui.activity.HtmlTransferCache;
import info.zalbebex.pro.ui.view.AndroidBug5497Workaround;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.WxUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Web page viewer with a share menu, driven by the "url", "title", "clickPosition" and "Referer"
 * intent extras. It also serves verification pages: a finished page sets RESULT_OK, and with the
 * "isEditRule" extra the page's HTML goes to HtmlTransferCache for the rule editor.
 */
public class AgentWebActivity2 extends DiBaseActivity {

    /**
     * Null until initWeb runs from initData, so back, pause, resume and destroy all check it
     * before use.
     */
    AgentWeb agentWeb;

    @BindView(R.id.ll_parent)
    LinearLayout ll_parent;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Filled from the intent in initData; url can become null if the "url" extra is absent, which
     * the menu check copes with through EmptyUtil.isEmpty.
     */
    String url = "";
    String title = "";
    int clickPosition = 0;
    /**
     * True only when the "isEditRule" extra asks for the loaded page's HTML to be captured.
     */
    boolean isEditRule = false;

    /**
     * Readies the web view for a verification page (params: the query of its address, not needed
     * here): cookies must be accepted, as passing the site's check is kept in its cookies.
     */
    public static void prepare(Activity activity, Map<String, String> params) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * Answers the screen that opened this page: RESULT_OK once the page has loaded, the cookies
     * the site set are saved for later requests, and for the rule editor the page's HTML goes to
     * HtmlTransferCache.
     */
    private void onPageLoaded(WebView view) {
        CookieManager.getInstance().flush();
        setResult(RESULT_OK);
        // This runs for every finished page, so after a link is followed inside the view the cache
        // is set again from the newer page.
        if (isEditRule) {
            // The result is the HTML as a JSON string literal.
            view.evaluateJavascript("document.documentElement.outerHTML",
                    html -> HtmlTransferCache.setCachedHtml(new Gson().fromJson(html, String.class)));
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    QMUIBottomSheet shareSheet;

    private void onShareItemClick(QMUIBottomSheet dialog, View itemView) {
        // 获得 item 次序
        dialog.dismiss();
        // The tag is the third argument given to addItem when the sheet is built: 0 and 1 are the
        // two WeChat items, 2 the system share and 3 copy link.
        int tag = (int) itemView.getTag();
        // The address is read from the web view, not from url, so after following links the page
        // shown at that moment is the one shared.
        String link = agentWeb.getWebCreator().getWebView().getUrl();
        switch (tag) {
            case 0:
            case 1:
                // Tags 0 and 1 share the same page and differ only in the tag value handed to
                // shareWebpage, which picks the chat or the moments target matching the item
                // labels.
                WxUtils.getInstance().shareWebpage(getIntent().getStringExtra("title"), "- 次元库", BitmapFactory.decodeResource(getResources(), R.mipmap.logo6_round), link, tag);
                break;
            case 2:
                UIHelper.shareText(AgentWebActivity2.this, link);
                break;
            case 3:
                UIHelper.copyToClipboard(link);
                ToastComponent.showSuccess("已复制");
                break;
        }

    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_agentweb;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // The workaround is installed before the web view is built.
        AndroidBug5497Workaround.install(this);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        clickPosition = getIntent().getIntExtra("clickPosition", 0);
        isEditRule = getIntent().getBooleanExtra("isEditRule", false);
        // The web view is built and starts loading before the toolbar is set up.
        initWeb(url);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void afterCreate() {

    }

    @Override
    public void onBackPressed() {
        // AgentWeb's back first steps back through the page history; the screen closes only when
        // there is no earlier page or no web view.
        if (agentWeb == null || !agentWeb.back())
            finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_weblink, menu);
        // The share item is hidden for an empty starting url or either of the two no-share
        // addresses; the check uses the starting url, not the page shown later.
        if (EmptyUtil.isEmpty(url) || url.equals(Api.NO_SHARE_URL) || url.equals(Api.NO_SHARE_URL_ALT)) {
            MenuItem item = menu.findItem(R.id.action_share);
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before the activity's own teardown.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 响应 ActionBar 菜单 item 的点击事件
        if (item.getItemId() == R.id.action_share) {
            // The sheet is built once and reused, so later taps only show it again.
            if (shareSheet == null) {
                shareSheet = new QMUIBottomSheet.BottomGridSheetBuilder(this)
                        .addItem(R.drawable.icon_more_operation_share_friend, "分享到微信", 0, 0)
                        .addItem(R.drawable.icon_more_operation_share_moment, "分享到朋友圈", 1, 0)
                        .addItem(R.drawable.icon_more_operation_share_moment, "系统分享", 2, 0)
                        .addItem(R.drawable.icon_copy, "复制链接", 3, 0)
                        .setOnSheetItemClickListener(this::onShareItemClick)
                        .build();
            }
            shareSheet.show();
        }
        // The share item still falls through to the default handling after the sheet is shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The web view is paused and resumed together with the screen.
        if (agentWeb != null) agentWeb.getWebCreator().getWebView().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (agentWeb != null) agentWeb.getWebCreator().getWebView().onResume();
    }


    public void initWeb(String url) {
        // The view fills ll_parent (-1 is MATCH_PARENT for both sizes); ASK makes links that leave
        // for another app prompt the user first.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(ll_parent, new FrameLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .setAgentWebWebSettings(new AbsAgentWebSettings() {

                    @Override
                    protected void bindAgentWebSupport(AgentWeb mAgentWeb) {
                        // Keeps the AgentWeb instance on the settings object.
                        this.mAgentWeb = mAgentWeb;
                    }

                    @Override
                    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                        return super.setDownloader(webView, (s, s1, s2, s3, l) -> onDownloadStart(s, s1, s2, s3, l));
                    }

                    private static void onDownloadStart(String s, String s1, String s2, String s3, long l) {

                    }

                    @Override
                    public IAgentWebSettings toSetting(WebView webView) {
                        IAgentWebSettings iAgentWebSettings = super.toSetting(webView);
                        // DOM storage is switched on so pages that keep state in localStorage
                        // work.
                        iAgentWebSettings.getWebSettings().setDomStorageEnabled(true);
                        return iAgentWebSettings;
                    }
                })
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                    }
                })
                .setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The default finishing work runs first, then the page is reported through
                        // onPageLoaded.
                        onPageLoaded(view);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        // Each resource the page requests is logged and DOM storage is set on
                        // again.
                        LogUtils.debug("onLoadResource:" + url);
                        view.getSettings().setDomStorageEnabled(true);
                        super.onLoadResource(view, url);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
                        LogUtils.debug("shouldOverrideUrlLoading:" + urlStr);
                        // Returning false lets the WebView load the address itself.
                        if (urlStr == null) {
                            return false;
                        }
                        // Addresses beginning with "intent" or "youku" skip AgentWeb's own
                        // handling, including the ask-before-leaving prompt, and go straight to
                        // the WebView.
                        if (urlStr.startsWith("intent") || urlStr.startsWith("youku")) {
                            return false;
                        }
                        return super.shouldOverrideUrlLoading(view, urlStr);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                })
                .createAgentWeb()
                .ready()
                .get();
        // The Referer header is sent only when the extra is non-empty; otherwise the map stays
        // empty and the page loads with no extra headers.
        String referer = getIntent().getStringExtra("Referer");
        Map<String, String> header = new HashMap<>();
        if (EmptyUtil.isNotEmpty(referer)) {
            header.put("Referer", referer);
        }
        agentWeb.getUrlLoader().loadUrl(url, header);
        // The web view is made visible after loading has been started.
        agentWeb.getWebCreator().getWebView().setVisibility(View.VISIBLE);
    }
}
