/*
 * Runs a keyword search over one or more sources and pages through the results of the source on
 * show. searchKeyword, searchConverted and refresh each raise searchId, reset page and call
 * loadFirstPage, which asks the model for the rule's result. When that result lists links,
 * searchLinks builds one task per link and searchSources subscribes to all of them, feeding the
 * source list and the result list as batches arrive. loadNextPage then fetches the next page of
 * the source on show. Web links are loaded in a WebView whose html lands in webContent and is
 * polled by fetchResults; setRule must be called before any search, since loadFirstPage and
 * searchLinks read rule.
 */
package info.zalbebex.pro.mvp.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.SearchService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.contract.SearchContract;
import info.zalbebex.pro.mvp.model.SearchModel;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.mvp.model.entity.SearchRule;
import info.zalbebex.pro.mvp.model.webs.WebParse;
import info.zalbebex.pro.ui.adapter.SearchAdapter;
import info.zalbebex.pro.ui.adapter.SearchResourceAdapter;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.WebViewUtils;
import info.zalbebex.pro.util.cache.SearchCache;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

import taobe.tec.jcc.JChineseConvertor;

public class SearchPresenter extends BasePresenter<SearchContract.View> {

    /**
     * Written by the WebView callback and read by the polling stream on the interval's scheduler
     * thread, hence volatile; null means no html has arrived yet, and parseDocument sets it back
     * to null so the next web task waits for fresh html.
     */
    private volatile String webContent;

    private String keyword;
    /**
     * Passed to the model and parsers as the page to fetch; searchSources adds one per batch
     * received, and in single-source mode 0 means the next batch replaces the list instead of
     * appending.
     */
    private int page = 0;
    /**
     * Non-empty batches of the current search in arrival order; in multi-source mode the first of
     * them is the one put on show.
     */
    List<BasePagingResult> results = new ArrayList<>();
    SearchModel model = new SearchModel();
    /**
     * Reset in searchLinks and raised once per batch or error; loading is hidden once it reaches
     * the number of tasks.
     */
    int completedCount = 0;
    SearchAdapter adapter;
    SearchResourceAdapter resourceAdapter;
    private SearchRule rule;
    /** Goes up with each new search; a batch of an earlier search that lands afterwards is dropped. */
    private int searchId;

    private JChineseConvertor converter;
    private WebViewUtils webViewUtils;

    public SearchPresenter(SearchContract.View view, SearchAdapter adapter, SearchResourceAdapter resourceAdapter) {
        super(view);
        this.adapter = adapter;
        this.resourceAdapter = resourceAdapter;
    }

    /**
     * isNoNet is true when there is more than one task: the old lists are then cleared up front,
     * each batch is added as a source entry, and the first non-empty one fills the result list.
     * With one task, batches fill the result list directly.
     */
    private void searchSources(List<Observable<BasePagingResult<SearchItem>>> tasks, boolean isNoNet) {

        // Captured so that every callback below can tell whether a newer search has started since.
        int search = searchId;
        // 清空旧数据
        if (isNoNet) {
            results.clear();
            resourceAdapter.setNewData(null);
            adapter.setNewData(null);
        }

        // Stamps this rule type's search time before subscribing; searchLinks reads it to keep
        // searches 6 seconds apart.
        SearchCache.setSearchTime(rule.getType());

        for (Observable<BasePagingResult<SearchItem>> objObservable : tasks) {
            // Once the view is gone, the remaining tasks are not subscribed.
            if (view == null) {
                break;
            }

            objObservable.compose(bindLifecycle()).subscribe(new BaseObserve<BasePagingResult<SearchItem>>() {
                @Override
                public void onNext(BasePagingResult<SearchItem> result) {
                    if (view == null || search != searchId) {
                        return;
                    }
                    if (EmptyUtil.isNotEmpty(result.getResults())) {
                        // 延迟加载,来一个显示一个
                        results.add(result);
                        resourceAdapter.addData(result);
                    }
                    // Counted even for an empty batch, so a source that returns nothing still
                    // counts as done.
                    completedCount++;
                    // 多个搜索源时, 默认显示第一个
                    if (isNoNet) {
                        // Example with three sources: if the first to answer is empty, nothing is
                        // shown; when the second brings items it becomes results.get(0) and fills
                        // the list; the third only joins the source list, since the result list
                        // already has data.
                        if (EmptyUtil.isEmpty(adapter.getData())
                                && EmptyUtil.isNotEmpty(results)) {
                            resourceAdapter.setCurrentResult(results.get(0));
                            adapter.updateResult(results.get(0));
                            if (results.get(0).hasMore()) {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            }
                        }
                    } else {
                        // Page 0 replaces whatever the list held; later batches are appended and
                        // open or close paging by hasMore.
                        if (page == 0) {
                            adapter.setNewData(result.getResults());
                            if (!result.hasMore()) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            }
                        } else {
                            if (EmptyUtil.isNotEmpty(result.getResults())) {
                                adapter.addData(result.getResults());
                            }
                            if (result.hasMore()) {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            }
                        }
                    }
                    page = page + 1;
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    if (view == null || search != searchId) {
                        return;
                    }
                    // onNext has already counted this source, so with one task and one batch the
                    // count is 1 at completion and loading hides.
                    if (completedCount >= tasks.size()) {
                        view.hideLoading();
                        if (EmptyUtil.isEmpty(adapter.getData())) {
                            ToastComponent.showError("什么都没有, 减少几个字再搜索看看吧!");
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Network-type failures are only logged; other failures are also shown as a
                    // toast, unless the message is empty or contains "onnect".
                    if (e instanceof HttpException ||
                            e instanceof UnknownHostException ||
                            e instanceof SSLHandshakeException ||
                            e instanceof SocketTimeoutException ||
                            e instanceof TimeoutException) {
                        e.printStackTrace();
                    } else {
                        e.printStackTrace();
                        if (EmptyUtil.isNotEmpty(e.getMessage())
                                && !e.getMessage().contains("onnect")) {
                            ToastComponent.showError(e.getMessage());
                        }
                    }
                    if (view == null || search != searchId) {
                        return;
                    }
                    // A failed source still counts as finished, so loading is hidden even when
                    // every source fails.
                    completedCount++;
                    if (completedCount >= tasks.size()) {
                        view.hideLoading();
                        if (EmptyUtil.isEmpty(adapter.getData())) {
                            ToastComponent.showError("什么都没有, 减少几个字再搜索看看吧!");
                        }
                    }
                }
            });
        }
    }

    /**
     * Web links start a WebView load and get a task that waits for its html; every other link goes
     * to model.searchPage with the current keyword and page. All web links share one WebViewUtils
     * and the one webContent field.
     */
    private void searchLinks(List<String> links) {
        int search = searchId;
        List<Observable<BasePagingResult<SearchItem>>> tasks = new ArrayList<>();
        for (String link : links) {
            if (link.startsWith(Api.WEB_PREFIX)) {
                if (webViewUtils == null) {
                    webViewUtils = new WebViewUtils();
                }
                webViewUtils.loadUrl2(view.getActivity(), link,
                        (url, html) -> storeWebResult(url, html));
                Observable<BasePagingResult<SearchItem>> task = fetchResults(link);
                tasks.add(task);
            } else {
                tasks.add(model.searchPage(link, keyword, page));
            }
        }
        view.showPageCount(tasks.size());
        completedCount = 0;
        // More than one source switches searchSources into the mode that lists sources separately.
        boolean isNoNet = tasks.size() > 1;
        // Example: if this rule type last searched 2000 ms ago, time is 2000, so a warning is
        // shown and the timer waits the remaining 4000 ms before searching.
        long time = System.currentTimeMillis() - SearchCache.getSearchTime(rule.getType());
        if (time > 6000) {
            searchSources(tasks, isNoNet);
        } else {
            ToastComponent.showWarn("每次搜索需间隔6秒, 请稍等片刻！");
            // 等待剩余的间隔时间
            Observable.timer(6000 - time, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindLifecycle()).subscribe(new BaseObserve<Long>() {
                @Override
                public void onNext(Long aLong) {
                    // Skipped when another search has started while waiting.
                    if (search == searchId) searchSources(tasks, isNoNet);
                }
            });
        }
    }

    /**
     * Without a loaded result, the request falls back to loading the first page.
     */
    public void loadNextPage() {
        if (adapter.getPagingResult() == null) {
            loadFirstPage();
            return;
        }
        String link = adapter.getPagingResult().getRequestLink();
        // For non-API links the page number lives in the link itself. The origin is stripped so
        // its digits stay untouched, and the rest is reversed so that replaceFirst hits the last
        // occurrence of the number. Example with getPage() 9: "/s/kw/10" reversed is "01/wk/s/",
        // "01" becomes "11", and reversing back gives "/s/kw/11".
        if (!link.startsWith(Api.API_PREFIX)) {
            // 规则, 直接修改
            String origin = HttpParamUtil.getOrigin(link);
            link = link.replace(origin, "");
            link = TextUtils.getReverse(link, 0, link.length()).toString();
            // 反转后替换第一个匹配的页码, 即原链接中最后一个页码, 翻页
            link = link.replaceFirst(
                    new StringBuilder(String.valueOf(adapter.getPagingResult().getPage() + 1)).reverse().toString(),
                    new StringBuilder(String.valueOf(adapter.getPagingResult().getPage() + 2)).reverse().toString());
            link = TextUtils.getReverse(link, 0, link.length()).toString();
            link = origin + link;
        }
        Observable<BasePagingResult<SearchItem>> task;
        // The list the page is asked for; once another source's list (or this page) stands in it, the page is dropped.
        BasePagingResult<SearchItem> askedFrom = adapter.getPagingResult();

        // Web links load the rewritten URL in a WebView; the others go through the model.
        if (link.startsWith(Api.WEB_PREFIX)) {
            // 获取下一页结果，webview
            // The page number in link was already moved on above.
            String url = link;
            if (webViewUtils == null) {
                webViewUtils = new WebViewUtils();
            }
            webViewUtils.loadUrl2(view.getActivity(), url,
                    (url1, html) -> storeWebContent(url1, html));
            // The task waits for the html that the WebView callback stores.
            task = fetchResults(url);
        } else {
            // API links keep their form; the page number goes to the model as an argument instead.
            task = model.searchPage(link,
                    keyword, adapter.getPagingResult().getPage() + 1);
        }
        task.compose(bindLifecycle())
                .subscribe(new BaseObserve<BasePagingResult<SearchItem>>() {
                    @Override
                    public void onNext(BasePagingResult<SearchItem> pageResult) {
                        // A page that arrives after the user switched source, or after a newer
                        // page replaced the list, is dropped.
                        if (view == null || adapter.getPagingResult() != askedFrom) {
                            return;
                        }
                        if (EmptyUtil.isNotEmpty(pageResult.getResults())) {
                            adapter.appendResult(pageResult);
                            // The shown source's entry now stands for every page loaded, so that
                            // switching back to it shows them and goes on from the last one.
                            int position = resourceAdapter.getItemPosition(resourceAdapter.getCurrentResult());
                            if (position >= 0) {
                                resourceAdapter.setData(position, pageResult);
                                resourceAdapter.setCurrentResult(pageResult);
                            }
                        }
                        // Applied even when the page is empty, so an empty page with hasMore true
                        // leaves paging open.
                        if (pageResult.hasMore()) {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        super.onError(e);
                        // Marks the load as failed in the load-more module, which leaves the next
                        // page open for another try.
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                });
    }

    /**
     * Reruns the current keyword from page 0; the new searchId makes batches of the earlier run be
     * dropped.
     */
    public void refresh() {
        page = 0;
        searchId++;
        loadFirstPage();
    }

    /**
     * Ignores an empty keyword and one equal to the stored keyword; otherwise converts it with t2s
     * and starts a new search from page 0.
     */
    public void searchConverted(String keyword) {
        if (EmptyUtil.isEmpty(keyword)) {
            return;
        }

        if (EmptyUtil.isNotEmpty(this.keyword) && this.keyword.equals(keyword)) {
            return;
        }

        // This exact keyword is searched as "石".
        if ("石纪元".equals(keyword)) {
            keyword = "石";
        }

        view.showLoading();
        this.keyword = convertChinese(keyword);
        page = 0;
        searchId++;
        loadFirstPage();
    }

    /**
     * Unlike searchConverted, it neither converts the keyword nor skips a repeat of the same
     * keyword.
     */
    public void searchKeyword(String keyword) {
        if (EmptyUtil.isEmpty(keyword)) {
            return;
        }

        if ("石纪元".equals(keyword)) {
            keyword = "石";
        }

        view.showLoading();
        this.keyword = keyword;
        page = 0;
        searchId++;
        loadFirstPage();
    }

    /**
     * Picks the WebParse for the link and fails the stream with the link in the message when there
     * is none. It clears webContent once the html is taken, then parses with the current keyword
     * and page.
     */
    private ObservableSource parseDocument(
            String link, org.jsoup.nodes.Document objParsedContent) throws Throwable {
        WebParse parse = WebParse.getInstance(link);
        if (parse == null) {
            return Observable.error(new Exception("未知地址错误:" + link));
        }
        webContent = null;
        return Observable.just(parse.searchData(objParsedContent, keyword, page));
    }

    /**
     * Emits nothing while no html is stored, so the interval keeps ticking.
     */
    private ObservableSource<String> pollContent(Long aLong) throws Throwable {
        return webContent != null ? Observable.just(webContent) : Observable.empty();
    }

    private void storeWebContent(String url, String html) {
        this.webContent = html;
    }

    /**
     * Returns stored html at once; otherwise it polls every 100 ms and completes after the first
     * html seen.
     */
    private ObservableSource<String> awaitContent() throws Throwable {
        return webContent != null ? Observable.just(webContent) :
                Observable.interval(100, TimeUnit.MILLISECONDS)
                        .flatMap(i -> pollContent(i))
                        .take(1);
    }

    public void setRule(SearchRule rule) {
        this.rule = rule;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void hideLoading() {
        view.hideLoading();
    }

    /**
     * t2s is the converter's traditional-to-simplified mapping; if it throws, the keyword is
     * returned unchanged. The converter is created on first use.
     */
    public String convertChinese(String keyword) {
        String formatter = keyword;
        try {
            if (converter == null) {
                converter = JChineseConvertor.getInstance();
            }
            formatter = converter.t2s(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatter;
    }

    /**
     * Sends the link to the service's add call with loading shown. An error toast appears only
     * when the error code is 0; other codes get no toast here.
     */
    public void addItem(String link) {
        if(view == null){
            return;
        }
        view.showLoading();
        UseCase.get(SearchService.class).addSearchRule(link)
        .compose(bindLifecycle()).subscribe(new BaseObserve<BaseResp>(){

            @Override
            public void doError(Throwable e, int code) {
                super.doError(e, code);
                if(view == null){
                    return;
                }
                view.hideLoading();
                if(code == 0) {
                    ToastComponent.showError("添加失败, 请稍后重试!");
                }
            }

            @Override
            public void onNext(BaseResp baseResp) {
                if(view == null){
                    return;
                }
                view.hideLoading();
                ToastComponent.showSuccess("添加成功!");
            }
        });
    }

    /**
     * Same flow as addItem with the delete call; on success it also reruns the search so the
     * removed source drops out.
     */
    public void removeItem(String link) {
        if(view == null){
            return;
        }
        view.showLoading();
        UseCase.get(SearchService.class).deleteSearchRule(link)
                .compose(bindLifecycle()).subscribe(new BaseObserve<BaseResp>(){

            @Override
            public void doError(Throwable e, int code) {
                super.doError(e, code);
                if(view == null){
                    return;
                }
                view.hideLoading();
                if(code == 0) {
                    ToastComponent.showError("移除失败, 请稍后重试!");
                }
            }

            @Override
            public void onNext(BaseResp baseResp) {
                if(view == null){
                    return;
                }
                view.hideLoading();
                ToastComponent.showSuccess("已移除!");
                refresh();
            }
        });
    }

    private void storeWebResult(String url, String html) {
        webContent = html;
    }

    /**
     * defer makes the check for stored html happen at subscription rather than at creation. If no
     * html shows up within 10 seconds the stream fails with TimeoutException, which searchSources
     * only logs.
     */
    public Observable<BasePagingResult<SearchItem>> fetchResults(String link) {
        return Observable.defer(() -> awaitContent())
                .timeout(10, TimeUnit.SECONDS)
                .flatMap(pageContent -> parseWebContent(link, pageContent))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<BasePagingResult<SearchItem>> parseWebContent(String link, String pageContent) throws Throwable {
        // The html is parsed with Jsoup, then the document is handed to parseDocument.
        return Observable.just(org.jsoup.Jsoup.parse(pageContent))
                .flatMap(document -> parseDocument(link,  document));
    }

    /**
     * Fetches the rule's first result on the io thread and delivers it on the main thread. Only
     * the first item is read: a SUCCESS status with links moves on to searchLinks; any other
     * status shows the items as they are, with no further pages.
     */
    public void loadFirstPage() {
        if (view == null) {
            return;
        }
        int search = searchId;
        model.searchRulePage(rule, keyword, page).subscribeOn(Schedulers.io())
                .compose(bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserve<BasePagingResult<SearchItem>>() {
                    @Override
                    public void onNext(BasePagingResult<SearchItem> searchItemBasePagingResult) {
                        if (view == null || search != searchId) {
                            return;
                        }
                        if (EmptyUtil.isNotEmpty(searchItemBasePagingResult.getResults())) {
                            SearchItem searchItem = searchItemBasePagingResult.getResults().get(0);
                            // 查找规则正常
                            if ("SUCCESS".equals(searchItem.getStatus())) {
                                // 关键字正常，链接为空
                                if (EmptyUtil.isEmpty(searchItem.getLinks())) {
                                    view.hideLoading();
                                    // For the "MINE" type an empty link list shows the view for
                                    // adding a source; for any other type it is a source error.
                                    if ("MINE".equals(rule.getType())) {
                                        view.showPageCount(1);
                                        adapter.setEmptyView(R.layout.view_add_search);
                                    } else {
                                        ToastComponent.showError("搜索源错误!");
                                    }
                                    return;
                                }
                                searchLinks(searchItem.getLinks());
                            } else {// 未命中结果
                                view.hideLoading();
                                view.showPageCount(1);
                                adapter.setNewData(searchItemBasePagingResult.getResults());
                                adapter.getLoadMoreModule().loadMoreEnd();
                            }
                        } else {
                            view.hideLoading();
                            ToastComponent.showError("什么都没有, 减少几个字再搜索看看吧!");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();
                    }
                });
    }

    /**
     * Sends a detail result to the view after clearing its empty state. On error it shows the
     * empty state and, when the code is 0, a retry toast.
     */
    private static class DetailSearchObserver extends BaseObserve<AnimeDetail> {
        SearchPresenter presenter;
        @Override
        public void doError(Throwable throwable, int i) {
            super.doError(throwable, i);
            if (presenter.view == null) {
                return;
            }
            presenter.view.showSearchEmpty();
            if (i == 0) {
                presenter.view.showToast("数据获取失败，请稍后重试！");
            }
        }

        @Override
        public void onNext(AnimeDetail searchResult) {
            if (presenter.view == null) {
                return;
            }
            presenter.view.showSearchEmpty();
            presenter.view.showSearchResult(searchResult);
        }
    }
}
