package info.zalbebex.pro.ui.fragment;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qmuiteam.qmui.layout.QMUIPriorityLinearLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.privenix.core.Core;
import com.privenix.core.base.BaseLazyFragment;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.LogUtils;
import com.privenix.core.utils.ReleaseUtils;
import com.privenix.core.utils.ScreenUtil;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.SearchService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.SearchModel;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.mvp.model.webs.WebParse;
import info.zalbebex.pro.mvp.model.webs.dynamic.LocalRuleCacheManager;
import info.zalbebex.pro.mvp.model.webs.dynamic.SiteRule;
import info.zalbebex.pro.ui.activity.RuleListActivity;
import info.zalbebex.pro.ui.adapter.SearchAdapter;
import info.zalbebex.pro.ui.adapter.SearchResourceAdapter;
import info.zalbebex.pro.ui.view.LoadingDialog;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.JsInterface;
import info.zalbebex.pro.util.JsoupUtils;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SearchKeyUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.WebJsListener;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.WebJsEvents;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LocalSearchFragment extends BaseLazyFragment {

    private static final String LOCAL_SEARCH = "LocalSearch";
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private LoadingDialog loadingDialog;
    private SearchAdapter searchAdapter;
    @BindView(R.id.layout_empty)
    LinearLayout layout_empty;
    @BindView(R.id.fab_rule_manager)
    FloatingActionButton fabRuleManager;
    @BindView(R.id.ll_parent)
    LinearLayout ll_parent;
    private int siteType = 0;
    private String keyword;
    private SearchModel searchModel;
    private List<SiteRule> siteRules = new ArrayList<>();
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.rv_resource)
    RecyclerView rv_resource;
    private SearchResourceAdapter resourceAdapter;
    SearchItem currentItem;
    WebView webView;
    boolean jsInjected = false;
    QMUIBottomSheet bottomSheet;
    private int searchGeneration;

    private List<String> buildSearchUrls(String key, int page) {
        List<String> urls = new ArrayList<>();
        for (SiteRule rule : siteRules) {
            String domain = rule.getDomain();
            String searchUrl = rule.getSearchUrl();
            if (EmptyUtil.isEmpty(domain) || EmptyUtil.isEmpty(searchUrl)) {
                continue;
            }
            String base = domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain;
            if (!searchUrl.startsWith("http")) {
                searchUrl = base + searchUrl;
            }
            // Handle multiple placeholder formats
            String url = searchUrl
                .replace("$key", key)
                .replace("%key", key)
                .replace("{key}", key)
                .replace("$page", String.valueOf(page))
                .replace("%page", String.valueOf(page))
                .replace("{page}", String.valueOf(page));
            urls.add(url);
            rule.setRealSearchUrl(url);
            LogUtils.debug(LOCAL_SEARCH, "Search URL: " + url);
        }
        return urls;
    }

    private void searchAllRules(List<SiteRule> rules) {
        if (EmptyUtil.isEmpty(rules)) {
            refreshLayout.setRefreshing(false);
            return;
        }

        List<Observable<BasePagingResult<SearchItem>>> observables = new ArrayList<>();
        for (SiteRule rule : rules) {
            Observable<BasePagingResult<SearchItem>> ob = requestRuleSearch(rule, keyword, 1);
            observables.add(ob);
        }

        resourceAdapter.setNewData(null);
        searchAdapter.setNewData(null);

        final int[] completedCount = {0};
        final int totalCount = observables.size();
        final int generation = ++searchGeneration;
        rv_resource.setVisibility(View.VISIBLE);
        rv_resource.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_resource.setAdapter(resourceAdapter);

        for (Observable<BasePagingResult<SearchItem>> ob : observables) {
            ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserve<BasePagingResult<SearchItem>>() {
                    @Override
                    public void onNext(BasePagingResult<SearchItem> pagingResult) {
                        if (pagingResult == null || generation != searchGeneration || getView() == null) {
                            return;
                        }

                        if (EmptyUtil.isNotEmpty(pagingResult.getResults())) {
                            boolean wasEmpty = EmptyUtil.isEmpty(searchAdapter.getData());
                            resourceAdapter.addData(pagingResult);
                            if (wasEmpty && EmptyUtil.isNotEmpty(resourceAdapter.getData())) {
                                BasePagingResult<SearchItem> firstResource = resourceAdapter.getData().get(0);
                                resourceAdapter.setCurrentResult(firstResource);
                                searchAdapter.replaceResult(firstResource);

                                if (firstResource.hasMore()) {
                                    searchAdapter.getLoadMoreModule().loadMoreComplete();
                                } else {
                                    searchAdapter.getLoadMoreModule().loadMoreEnd();
                                }
                            }
                        }

                        completedCount[0]++;
                        if (completedCount[0] >= totalCount) {
                            refreshLayout.setRefreshing(false);
                            if (EmptyUtil.isEmpty(searchAdapter.getData())) {
                                ToastComponent.showInfo("没有找到相关结果");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (generation != searchGeneration || getView() == null) {
                            return;
                        }
                        completedCount[0]++;
                        if (completedCount[0] >= totalCount) {
                            refreshLayout.setRefreshing(false);
                            if (EmptyUtil.isEmpty(searchAdapter.getData())) {
                                ToastComponent.showError("搜索失败，请稍后重试");
                            }
                        }
                    }
                });
        }
    }

    private void ensureWebView() {
        if (webView == null) {
            webView = new WebView(Core.getContext());
            setupWebView();
        }
    }

    private void onRuleManagerClick(View v) {
        Intent intent = new Intent(getContext(), RuleListActivity.class);
        startActivity(intent);
    }

    private void onEmptyViewClick(View v) {
        Intent intent = new Intent(getContext(), RuleListActivity.class);
        startActivity(intent);
    }

    private void onSearchItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        currentItem = searchAdapter.getItem(position);
        if (currentItem == null) {
            return;
        }
        if (EmptyUtil.isNotEmpty(currentItem.getTitle()) && currentItem.getTitle().contains("验证")) {
            ensureWebView();
            webView.loadUrl(currentItem.getLink());
            showVerifySheet();
            return;
        }
        UIHelper.openAnimeDetailWithHistory(getActivity(), currentItem.getTitle(), currentItem.getLink(), currentItem.getDetailInfoJson());
    }

    private void onResourceItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        BasePagingResult<SearchItem> pagingResult = resourceAdapter.getItem(position);
        if (pagingResult == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
        searchAdapter.replaceResult(pagingResult);
        resourceAdapter.setCurrentResult(pagingResult);
        resourceAdapter.notifyDataSetChanged();

        if (pagingResult.hasMore()) {
            searchAdapter.getLoadMoreModule().loadMoreComplete();
        } else {
            searchAdapter.getLoadMoreModule().loadMoreEnd();
        }
    }

    private void loadRulesForSiteType(Integer type) throws Throwable {
        List<LocalRuleCacheManager.SiteRuleMeta> metas = LocalRuleCacheManager.getInstance().getRuleMetas();
        siteRules.clear();
        for (LocalRuleCacheManager.SiteRuleMeta meta : metas) {
            if (meta.getSiteType() == siteType) {
                SiteRule rule = LocalRuleCacheManager.getInstance().getRuleByDomain(meta.getDomain());
                if (rule != null) {
                    siteRules.add(rule);
                }
            }
        }
    }

    private static ObservableSource<BasePagingResult<SearchItem>> parseSearchPage(SiteRule rule, String key, int page, Document document) throws Throwable {
        WebParse webParse = WebParse.getInstance(rule.getRealSearchUrl(), rule);
        if (webParse == null) {
            return Observable.error(new Exception("未知地址错误: " + rule.getRealSearchUrl()));
        }
        return Observable.just(webParse.searchData(document, key, page));
    }

    private static ObservableSource<BasePagingResult<SearchItem>> recoverSearchError(SiteRule rule, int page, Throwable throwable) throws Throwable {
        throwable.printStackTrace();
        if (throwable instanceof TimeoutException || throwable instanceof SocketTimeoutException) {
            BasePagingResult<SearchItem> timeoutResult = new BasePagingResult<>(rule.getRealSearchUrl(), page);
            timeoutResult.setResults(new ArrayList<>());
            timeoutResult.setHasMore(false);
            return Observable.just(timeoutResult);
        }
        return Observable.error(throwable);
    }

    private void onResumeHook() {
    }

    private void loadMoreResults() {
        if (EmptyUtil.isEmpty(keyword) || EmptyUtil.isEmpty(siteRules)) {
            searchAdapter.getLoadMoreModule().loadMoreEnd();
            return;
        }

        BasePagingResult<SearchItem> currentResult = searchAdapter.getPagingResult();
        if (currentResult == null) {
            searchAdapter.getLoadMoreModule().loadMoreEnd();
            return;
        }

        int nextPage = currentResult.getPage() + 1;
        List<String> searchUrls = buildSearchUrls(keyword, nextPage);
        if (EmptyUtil.isEmpty(searchUrls)) {
            searchAdapter.getLoadMoreModule().loadMoreEnd();
            return;
        }

        String searchUrl = searchUrls.get(0);
        // The next page of the source on screen.
        SiteRule currentRule = siteRules.get(0);
        for (SiteRule rule : siteRules) {
            if (currentResult.getDomain().equals(HttpParamUtil.getOrigin(rule.getRealSearchUrl()))) {
                currentRule = rule;
            }
        }
        Observable<BasePagingResult<SearchItem>> dataOb = requestRuleSearch(currentRule, keyword, nextPage);

        dataOb.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserve<BasePagingResult<SearchItem>>() {
                @Override
                public void onNext(BasePagingResult<SearchItem> pagingResult) {
                    if (pagingResult == null) {
                        return;
                    }

                    if (EmptyUtil.isNotEmpty(pagingResult.getResults())) {
                        searchAdapter.appendResult(pagingResult);
                    }

                    if (pagingResult.hasMore()) {
                        searchAdapter.getLoadMoreModule().loadMoreComplete();
                    } else {
                        searchAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    searchAdapter.getLoadMoreModule().loadMoreFail();
                }
            });
    }

    public static LocalSearchFragment newInstance(int position, String key) {
        LocalSearchFragment fragment = new LocalSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("siteType", position);
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Observable<BasePagingResult<SearchItem>> requestRuleSearch(SiteRule rule, String key, int page) {
        return JsoupUtils.fetchDocument(rule.getRealSearchUrl())
                .timeout(10, TimeUnit.SECONDS)
                .flatMap(document -> parseSearchPage(rule, key, page, document))
                .onErrorResumeNext(throwable -> recoverSearchError(rule, page, throwable));
    }

    private void showVerifySheet() {
        if (bottomSheet == null) {
            bottomSheet = new QMUIBottomSheet(getContext());
            bottomSheet.addContentView(webView, new QMUIPriorityLinearLayout.LayoutParams(QMUIPriorityLinearLayout.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getScreenHeight() * 0.6)));
        }
        bottomSheet.show();
    }

    private void applyRefreshColors() {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
    }

    @Override
    public void onLazyVisible() {
        loadIfVisible();
    }

    public void loadIfVisible() {
        if (!isVisibleToUser) {
            return;
        }
        if (!EmptyUtil.isEmpty(keyword)) {
            startSearch(keyword);
        }
    }

    public void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);  //支持js
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setSupportZoom(true); // 支持放大缩小
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setNeedInitialFocus(true);
        webView.addJavascriptInterface(new JsInterface(new WebJsListener() {
            @Override
            public void onPageLoaded() {
                WebJsEvents.onInit(this);
            }

            @Override
            public void onDataReceived(String title) {
                WebJsEvents.onTitle(this, title);
            }

            @Override
            public void onLinkLoaded(String html) {
                WebJsEvents.onRedirect(this, html);
            }

            @Override
            public void onMessageReceived(String html) {
                WebJsEvents.onRequest(this, html);
            }

            @Override
            public void onTitleChanged(String html) {
                WebJsEvents.onHtml(this, html);
                if (!html.contains("验证")) {
                    Observable.just(Jsoup.parse(html))
                        .flatMap(doc -> parseDocument(doc))
                        .compose(LocalSearchFragment.this.bindToLifecycle())
                        .subscribe(new BaseObserve<BasePagingResult<SearchItem>>() {
                            @Override
                            public void onNext(@NonNull BasePagingResult<SearchItem> pagingResult) {
                                if (EmptyUtil.isEmpty(pagingResult.getResults())) {
                                    ToastComponent.showSuccess("验证成功!如果右边无变化则是该源无搜索内容,请换源或更换搜索内容!");
                                    return;
                                }
                                String origin = HttpParamUtil.getOrigin(currentItem.getLink());
                                if (Api.COOKIE_SYNC_HOSTS.contains(origin) || Api.COOKIE_SYNC_MIRROR_HOSTS.contains(origin) || Api.COOKIE_SYNC_BACKUP_HOSTS.contains(origin)) {
                                    String cookie = CookieManager.getInstance().getCookie(currentItem.getLink());
                                    if (EmptyUtil.isNotEmpty(cookie)) {
                                        UseCase.get(SearchService.class)
                                            .updateCookie(origin, cookie)
                                            .compose(LocalSearchFragment.this.bindToLifecycle())
                                            .subscribe(new com.privenix.core.base.BaseObserve<BaseResp>(){

                                                @Override
                                                public void onNext(@NonNull BaseResp baseResp) {

                                                }

                                                @Override
                                                public void onError(Throwable e) {

                                                }
                                            });
                                    }
                                }
                                jsInjected = true;
                                searchAdapter.replaceResult(pagingResult);
                                resourceAdapter.setCurrentResult(pagingResult);
                                for (int i = 0; i < resourceAdapter.getData().size(); i++) {
                                    BasePagingResult<SearchItem> searchItemBasePagingResult = resourceAdapter.getData().get(i);
                                    if (searchItemBasePagingResult.getRequestLink().equals(pagingResult.getRequestLink())) {
                                        resourceAdapter.setData(i, pagingResult);
                                        break;
                                    }
                                }

                                if (pagingResult.hasMore()) {
                                    searchAdapter.getLoadMoreModule().loadMoreComplete();
                                } else {
                                    searchAdapter.getLoadMoreModule().loadMoreEnd();
                                }
                            }
                        });
                    bottomSheet.dismiss();

                }
            }

            private ObservableSource parseDocument(Document doc) throws Throwable {
                return Observable.just(WebParse.getInstance(currentItem.getLink()).searchData(doc, LocalSearchFragment.this.keyword, 1));
            }

            @Override
            public void onCoverChanged(String cover) {
                WebJsEvents.onScroll(this, cover);
            }

            @Override
            public void onErrorReported(String error) {
                WebJsEvents.onMessage(this, error);
            }

            @Override
            public void onImageLoaded(String fullscreenUrl) {
                WebJsEvents.onCallback(this, fullscreenUrl);
            }

            @Override
            public void onOpenRequested(String url) {
                WebJsEvents.onError(this, url);
            }

            @Override
            public void onSubmitted(String func) {
                WebJsEvents.onVideo(this, func);
            }
        }), "didi_control");
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.setDatabaseEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                ToastComponent.showError(message);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (view == null) return;
                if (newProgress < 60) {
                    jsInjected = false;
                }
                if (newProgress >= 60 && !jsInjected) {
                    webView.evaluateJavascript("javascript:window.didi_control.getHtml(document.getElementsByTagName('html')[0].innerHTML);", null);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public @Nullable
            WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                LogUtils.debug("shouldOverrideUrlLoading", "url:" + request.getUrl().toString());
                LogUtils.debug("shouldOverrideUrlLoading", "requestHeaders:" + request.getRequestHeaders().toString());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug("shouldOverrideUrlLoading", "url:" + url);
                if (url.startsWith("intent") || url.startsWith("youku")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local_search;
    }

    @Override
    public void onInitData(@Nullable Bundle savedInstanceState) {
        onResumeHook();
    }


    public void onRefresh() {
        if (!EmptyUtil.isEmpty(keyword)) {
            startSearch(keyword);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReleaseUtils.release(loadingDialog);
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeHook();
    }

    @Override
    protected void initViews(View view) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            int anInt = arguments.getInt("siteType", 0);
            siteType = anInt;

            String key = arguments.getString("key");
            this.keyword = key;
        }

        searchAdapter = new SearchAdapter(null);
        resourceAdapter = new SearchResourceAdapter(null);
        searchModel = new SearchModel();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchAdapter.getLoadMoreModule().setEnableLoadMore(true);
        searchAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadMoreResults());
        recyclerView.setAdapter(searchAdapter);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        applyRefreshColors();

        if (fabRuleManager != null) {
            fabRuleManager.setOnClickListener(v -> onRuleManagerClick(v));
        }

        layout_empty.setOnClickListener(v -> onEmptyViewClick(v));
        searchAdapter.setOnItemClickListener((adapter, view1, position) -> onSearchItemClick(adapter, view1, position));
        resourceAdapter.setOnItemClickListener((adapter, view1, position) -> onResourceItemClick(adapter, view1, position));
    }

    public void startSearch(String keyword) {
        Observable.just(1)
            .doOnNext(integer -> loadRulesForSiteType(integer))
            .compose(bindToLifecycle())
            .subscribeWith(new BaseObserve<Integer>() {
                @Override
                public void onNext(Integer integer) {
                    if (EmptyUtil.isEmpty(siteRules)) {
                        refreshLayout.setVisibility(View.GONE);
                        layout_empty.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        layout_empty.setVisibility(View.GONE);
                        if (EmptyUtil.isEmpty(LocalSearchFragment.this.keyword)) {
                            return;
                        }
                        if (EmptyUtil.isEmpty(siteRules)) {
                            ToastComponent.showInfo("请先添加本地搜索规则");
                            refreshLayout.setRefreshing(false);
                        } else {
                            LocalSearchFragment.this.keyword = SearchKeyUtils.format(keyword);
                            refreshLayout.setRefreshing(true);

                            List<String> searchUrls = buildSearchUrls(LocalSearchFragment.this.keyword, 1);
                            if (EmptyUtil.isEmpty(searchUrls)) {
                                refreshLayout.setRefreshing(false);
                                ToastComponent.showInfo("规则配置不完整，无法搜索");
                                return;
                            }

                            searchAllRules(siteRules);
                        }
                    }
                }
            });
    }

    @Override
    protected void onPostInit() {
    }

    @Override
    public void onFirstLoad() {
        if (EmptyUtil.isEmpty(keyword)) {
            keyword = getArguments() != null ? getArguments().getString("key") : null;
        }
        if (!EmptyUtil.isEmpty(keyword)) {
            startSearch(keyword);
        }
    }

    @Override
    public void onKeywordChanged(String newKeyword) {
        this.keyword = newKeyword;
        loadIfVisible();
    }
}
