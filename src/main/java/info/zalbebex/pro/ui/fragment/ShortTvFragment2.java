/*
 * A lazily loaded grid of short TV, cartoon or comic results for a search key and source type held
 * in the fragment arguments. refresh resets page to 1 and calls loadData, and the adapter's
 * load-more callback calls loadData again with the next page. loadData chooses a source from the
 * "type" argument: a comic search service, an HTML category page that is scraped and falls back to
 * alternate hosts on error, or a cartoon search service called with or without a method. Every
 * result reaches one observer, which drops replies from superseded requests by comparing against
 * requestSeq, then either replaces or extends the list and either advances the page or ends
 * paging. Tapping an item opens either a short TV viewer or an anime detail page, depending on the
 * type.
 */
package info.zalbebex.pro.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import com.privenix.core.base.BaseLazyFragment;
import com.privenix.core.base.BaseObserve;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.ReleaseUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.OtherService;
import info.zalbebex.pro.mvp.model.entity.MineItemType;
import info.zalbebex.pro.mvp.model.entity.ShortTvSearchResult;
import info.zalbebex.pro.mvp.model.webs.Mwai;
import info.zalbebex.pro.ui.view.LoadingDialog;
import info.zalbebex.pro.ui.view.NpaGridLayoutManager;
import info.zalbebex.pro.ui.view.ShortTvAdapter;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HandleRequestError;
import info.zalbebex.pro.util.HtmlParseUtils;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.JsoupUtils;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.cache.UserCache;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.List;

public class ShortTvFragment2 extends BaseLazyFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    ShortTvAdapter adapter;
    /**
     * Next page to request; refresh sets it to 1, and it is incremented only after a non-empty
     * page has been shown, so a failed load-more retries the same page.
     */
    int page = 1;
    /**
     * Incremented by every loadData call, and each call captures its own value; callbacks whose
     * value no longer matches return early, so a slow reply cannot overwrite a newer refresh.
     */
    int requestSeq = 0;
    LoadingDialog loadingDialog;

    MaterialDialog dialog;

    public static ShortTvFragment2 newInstance(String key, String type, String url) {
        Bundle args = new Bundle();
        ShortTvFragment2 fragment = new ShortTvFragment2();
        args.putString("key", key);
        args.putString("type", type);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_default;
    }

    /**
     * Pauses Glide image loading while the list is moving and resumes it when the list is idle
     * (state 0). It also posts the scroll direction on the EventBus under "ON_SCROLLED", with true
     * meaning scrolling up.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Glide.with refuses a destroyed activity, so both the finishing and the destroyed
            // cases are skipped.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (getActivity().isDestroyed()) {
                return;
            }
            switch (newState) {
                case 0:
                    Glide.with(getActivity()).resumeRequests();
                    break;
                default:
                    Glide.with(getActivity()).pauseRequests();
                    break;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy == 0) {
                return;
            }

            boolean up = dy < 0;

            EventBus.getDefault().post(up, "ON_SCROLLED");
        }
    };

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        updateRefreshColors();

        // Tablets show four columns and phones two.
        int count = ScreenUtils.isTablet() ? 4 : 2;
        NpaGridLayoutManager layoutManager = new NpaGridLayoutManager(getContext(), count);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShortTvAdapter(null, getArguments().getString("key"));
        // spanSize returns 1 for every item, so each item fills a single cell.
        adapter.setGridSpanSizeLookup(ShortTvFragment2::spanSize);
        recyclerView.setAdapter(adapter);
        // Reaching the end of the list triggers onLoadMore, which loads the current value of page.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        adapter.setOnItemClickListener(this::onItemClick);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private static int spanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
        return 1;
    }

    TextView footerView = null;

    /**
     * Creates the footer and adds it at most once; later calls find footerView already set and do
     * nothing.
     */
    private void addFooter() {
        if (adapter == null) {
            return;
        }

        if (footerView == null) {
            footerView = new TextView(getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
            footerView.setText("点击查看所有漫画");
            footerView.setTextColor(ResUtil.getColor(R.color.text_hint));
            footerView.setGravity(Gravity.CENTER);
            footerView.setPadding(0, SizeUtils.dp2px(10f), 0, SizeUtils.dp2px(10f));
            footerView.setOnClickListener(ShortTvFragment2::onFooterClick);
            adapter.addFooterView(footerView);
        }
    }

    /**
     * Shows a membership notice and opens the payment page from the clicked view's context.
     */
    private static void onFooterClick(View v) {
        ToastComponent.showInfo("抱歉, 该功能暂为会员功能, 请激活后查看所有漫画数据!");
        UIHelper.openPayPage(v.getContext());
    }

    /**
     * An empty type, or one containing "tv", opens the short TV viewer with the item link; any
     * other type opens the anime detail page with the item's title, link and cover.
     */
    private void onItemClick(BaseQuickAdapter adapter, View v, int position) {
        ShortTvSearchResult.Item item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        String type = getArguments().getString("type");
        if (EmptyUtil.isEmpty(type) || type.contains("tv")) {
            ShowShortTvFragment2.newInstance(item.getLink()).showIn(getActivity());
        } else {
            UIHelper.openAnimeDetailWithCover(getActivity(), item.getTitle(), item.getLink(),
                item.getCover());
        }
    }

    private void onRefresh() {
        refresh();
    }

    private void onLoadMore() {
        loadData();
    }

    boolean keyChanged = false;

    /**
     * Replaces the key in the arguments without reloading; the next refresh or load-more uses the
     * new key.
     */
    @Override
    public void setKey(String key) {
        keyChanged = true;
        getArguments().putString("key", key);
    }

    @Override
    protected void initView(View v) {

    }

    @Override
    protected void onLazyLoad() {
        // The first display loads the first page of the key given to newInstance.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReleaseUtils.release(dialog, loadingDialog);
    }

    /**
     * Applies the toolbar color from the theme cache to the spinner and a theme attribute to its
     * background, and does nothing until the views are bound.
     */
    public void updateRefreshColors() {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
    }

    /**
     * If the views are not bound yet, this returns before storing the key, so that search is lost.
     */
    @Override
    public void search(String key) {
        if (refreshLayout == null) {
            return;
        }
        getArguments().putString("key", key);
        refresh();
    }

    /**
     * Shows the spinner and restarts from the first page; the page-1 reply replaces the whole
     * list.
     */
    @Override
    public void refresh() {
        refreshLayout.setRefreshing(true);
        page = 1;
        loadData();
    }

    public void loadData() {
        // A missing type falls back to fqdm, which takes the final branch below.
        String type = getArguments().getString("type", MineItemType.fqdm.name());
        String key = getArguments().getString("key");
        final int seq = ++requestSeq;
        Observable observable = null;
        if (type.equals(MineItemType.fq_comics.name())) {
            observable = UseCase.get(OtherService.class).searchManhua(getArguments().getString("key"), page)
                .map(ShortTvFragment2::wrapComicList);
        } else if (type.equals(MineItemType.mwai_comics.name())) {
            // A mwai_comics key has the form "name&cate"; for example, "Action&12" loads
            // "/cate/12" on the first host of the "|"-separated MWAI_URL, with "Action" passed as
            // cate.
            if (EmptyUtil.isNotEmpty(key) && key.contains("&")) {
                observable = loadPage(Api.MWAI_URL.split("\\|")[0] + "/cate/" + key.split("&")[1],
                    key.split("&")[0]);
            }
        } else {
            // The key "推荐" is sent to the service as "recommend".
            if (key.equals("推荐")) {
                key = "recommend";
            }
            // When the arguments hold a "method", the method-specific search is used instead of
            // the plain one.
            String method = getArguments().getString("method");
            observable = EmptyUtil.isEmpty(method)
                ? UseCase.get(OtherService.class).searchDongman(key, page)
                .map(ShortTvFragment2::wrapCateList)
                : UseCase.get(OtherService.class).searchDongmanWithMethod(method, key, page)
                    .map(ShortTvFragment2::wrapMethodList);
        }
        // Only a mwai_comics key without "&" reaches this point; the spinner is stopped and
        // nothing is loaded.
        if (observable == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        observable
            .compose(bindToLifecycle())
            .subscribe(new BaseObserve<ShortTvSearchResult<ShortTvSearchResult.Item>>() {
                @Override
                public void onFailure(Throwable e, int code) {
                    super.onFailure(e, code);
                    // Skips the reply if the views have been unbound or a newer request has
                    // started since this one.
                    if (refreshLayout == null || seq != requestSeq) {
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                    // The error toast appears only when the failure code is 0.
                    if (code == 0) {
                        ToastComponent.showError("加载失败，请稍后重试!");
                    }
                    // Marks a failed load-more so the adapter can retry it; a failure on the first
                    // page only stops the spinner.
                    if (page > 1) {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                }

                @Override
                public void onNext(ShortTvSearchResult result) {
                    if (refreshLayout == null || seq != requestSeq) {
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                    // The first page always replaces the list, even with empty data, while later
                    // pages append only when they have items.
                    if (page == 1) {
                        adapter.setList(result.getData());
                    } else if (null != result.getData() && EmptyUtil.isNotEmpty(result.getData())) {
                        adapter.addData(result.getData());
                    }

                    // An empty page is taken as the end of the data.
                    boolean isLastPage = EmptyUtil.isEmpty(result.getData());
                    if (isLastPage) {
                        adapter.getLoadMoreModule().loadMoreEnd();
                    } else if (type.equals(MineItemType.mwai_comics.name())
                        && !UserCache.isVipActive() && page == 2) {
                        addFooter();
                        adapter.getLoadMoreModule().loadMoreEnd();

                    } else {
                        page++;
                        adapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            });
    }

    /**
     * Wraps the raw list in a result with code 200, so every source feeds the same observer type;
     * the other two wrappers do the same for their own streams.
     */
    private static ShortTvSearchResult wrapComicList(List list) throws Throwable {
        ShortTvSearchResult rs = new ShortTvSearchResult<>();
        rs.setCode(200);
        rs.setData(list);
        return rs;
    }

    private static ShortTvSearchResult wrapCateList(List list) throws Throwable {
        ShortTvSearchResult rs = new ShortTvSearchResult<>();
        rs.setCode(200);
        rs.setData(list);
        return rs;
    }

    private static ShortTvSearchResult wrapMethodList(List list) throws Throwable {
        ShortTvSearchResult rs = new ShortTvSearchResult<>();
        rs.setCode(200);
        rs.setData(list);
        return rs;
    }

    /**
     * For page > 1, "?page=N" is appended, so page 3 requests url + "?page=3". The link's origin
     * is used to turn relative hrefs into absolute links, and errors retry on the base url without
     * the page query.
     */
    private Observable<ShortTvSearchResult<ShortTvSearchResult.Item>> loadPage(
        String url, String cate) {
        String link = page > 1 ? url + "?page=" + page : url;
        String l = HttpParamUtil.getOrigin(link);
        return JsoupUtils.fetchDocument(link)
            .flatMap(doc -> parseDocument(l, doc))
            .onErrorResumeNext(throwable -> retryOnError(url, cate, throwable));
    }

    /**
     * Recurses through backup URLs until switchToAlternateHost returns an empty value. At that point the
     * original error is passed on.
     */
    private ObservableSource<ShortTvSearchResult<ShortTvSearchResult.Item>> retryOnError(String url, String cate, Throwable throwable)
        throws Throwable {
        throwable.printStackTrace();
        // The alternate host is derived from the base url; loadPage adds the page query again, so
        // the retry asks for the same page.
        String refreshed = HandleRequestError.switchToAlternateHost(url);
        return EmptyUtil.isNotEmpty(refreshed)
            ? loadPage(refreshed, cate) : Observable.error(throwable);
    }

    /**
     * Builds one item for each anchor under div#dataList, using the title from div.title, the type
     * from div.badge, and the cover from div.thumb_img's data-src resolved against the origin. An
     * exception here becomes an error in the flatMap, which loadPage's onErrorResumeNext routes to
     * the host fallback.
     */
    private static ObservableSource<ShortTvSearchResult<ShortTvSearchResult.Item>> parseDocument(String link, Document doc)
        throws Throwable {
        ShortTvSearchResult rs = new ShortTvSearchResult();
        rs.setCode(200);
        List<ShortTvSearchResult.Item> items = new ArrayList<>();
        for (Element el : doc.selectFirst("div#dataList").select("a")) {
            ShortTvSearchResult.Item item = new ShortTvSearchResult.Item();
            // Anchors whose text Mwai.isSex flags are skipped before any other field is read.
            if (Mwai.isSex(el.text())) {
                continue;
            }
            Node pic = el.selectFirst("div.thumb_img");
            item.setLink(link + el.attr("href"));
            item.setTitle(el.selectFirst("div.title").text());
            item.setCover(HtmlParseUtils.resolveUrl(link, pic.attr("data-src")));
            item.setType(el.selectFirst("div.badge").text());
            items.add(item);
        }
        rs.setData(items);
        return Observable.just(rs);
    }
}
