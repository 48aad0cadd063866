/*
 * Runs a paged disk-resource search for a keyword and lists the results in recyclerView, with a
 * second list (rv_resource) of result sources when the server returns more than one.
 * loadSearchPage is the single fetch path; refresh, load-more, reload, refreshData and loadData
 * all call it, and it shares page, keyword and adUnlocked with the click handlers. Clicking a
 * result shows a share dialog for non-http links, asks a non-VIP user without a reward unlock to
 * pay or watch a video, or otherwise opens the link in AgentWebActivity2. Dialogs are built lazily
 * on first use and released together in onDestroy.
 */
package info.zalbebex.pro.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.privenix.core.base.BaseLazyFragment;
import com.privenix.core.base.BaseObserve;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.ReleaseUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.SearchService;
import info.zalbebex.pro.mvp.contract.SearchContract;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.tools.activity.AgentWebActivity2;
import info.zalbebex.pro.ui.adapter.PanSearchResourceAdapter;
import info.zalbebex.pro.ui.adapter.SearchAdapter;
import info.zalbebex.pro.ui.view.LoadingDialog;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.TxAdEvents;
import info.zalbebex.pro.util.TxAdUtils;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.ad.AdHelper;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.cache.UserCache;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DiskSearchFragment extends BaseLazyFragment implements SearchContract.View{

    @BindView(R.id.ll_parent)
    LinearLayout ll_parent;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.rv_resource)
    RecyclerView rv_resource;

    /**
     * Holds one BasePagingResult per source; the source chosen here is mirrored into searchAdapter
     * for display.
     */
    PanSearchResourceAdapter panAdapter = new PanSearchResourceAdapter(null);
    SearchAdapter searchAdapter = new SearchAdapter(null);
    MaterialDialog shareDialog = null;
    MaterialDialog pendingDialog = null;
    MaterialDialog infoDialog = null;
    MaterialDialog memberDialog = null;
    MaterialDialog extraDialog = null;
    com.afollestad.materialdialogs.MaterialDialog noticeDialog = null;
    LoadingDialog loadingDialog = null;
    MaterialDialog errorDialog = null;

    private String keyword;
    private int mode = 0;
    /**
     * Next page to request: reset to 1 by pull-to-refresh and by a new keyword, and advanced only
     * after a single-source success.
     */
    int page = 1;
    boolean needsRefresh = false;
    boolean hasLoaded = false;
    /**
     * Set by a verified reward video and cleared at every loadSearchPage call and before each new
     * ad. A reward therefore unlocks links only until the next page load; for example, watch an
     * ad, open a link, then pull to refresh, and the member dialog appears again.
     */
    boolean adUnlocked = false;
    /**
     * Last clicked result; onShareChoice reads its link after the share dialog closes.
     */
    private SearchItem selectedItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        initRefreshLayout();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_resource.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each load-more request calls loadSearchPage with the current page, so it depends on page
        // having been advanced by the previous success.
        searchAdapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(searchAdapter);
        rv_resource.setAdapter(panAdapter);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        searchAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadSearchPage();
            }
        });
        // Source clicks start on onPanItemClick; showPageCount rebinds them to onResourceItemClick
        // when several sources arrive. Both handlers behave the same.
        searchAdapter.setOnItemClickListener(this::onSearchItemClick);
        panAdapter.setOnItemClickListener(this::onPanItemClick);
    }

    @Override
    public void refreshData() {
        // isPrepared is inherited; loading before it is set would touch views that may not exist
        // yet.
        if (!isPrepared) {
            return;
        }
        loadSearchPage();
    }

    @Override
    public void showLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void showPageCount(int pageCount) {
        if (rv_resource == null) {
            return;
        }
        // With several result sources the source list is shown beside the results
        if (pageCount <= 1) {
            // A single source needs no source list, so the results list takes the full width.
            rv_resource.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(lp);
        } else {
            rv_resource.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // Several sources give the results a width of 0, leaving its final size to the
            // LinearLayout's weighting. For example, pageCount 3 shows rv_resource and narrows
            // recyclerView.
            lp.width = 0;
            recyclerView.setLayoutParams(lp);
            rv_resource.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_resource.setAdapter(panAdapter);
            // Runs on every multi-source response, so the click handler is replaced each time
            // rather than added.
            panAdapter.setOnItemClickListener(this::onResourceItemClick);
        }
    }

    public void reload() {
        if (!isPrepared) {
            return;
        }
        loadSearchPage();
    }

    public void initRefreshLayout() {
        SwipeRefreshLayout swipeRefreshLayout = refreshLayout;
        if (swipeRefreshLayout == null) {
            return;
        }

        swipeRefreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
    }

    @Override
    public void showToast(@NonNull String text) {

    }

    @Override
    protected void initData() {
    }

    @Override
    public void setKeyword(String key) {
        keyword = key;
    }

    @Override
    public void loadData() {
        if (EmptyUtil.isEmpty(keyword)) {
            // Falls back to the "key" fragment argument. This needs arguments to be set whenever
            // no keyword was supplied, since getArguments() is used without a null check.
            keyword = getArguments().getString("key");
        }
        loadSearchPage();
    }

    @Override
    public void searchKeyword(String key) {
        needsRefresh = false;
        keyword = key;
        // Restarting at page 1 makes the next response replace the list instead of appending to
        // it.
        page = 1;
        reload();
    }

    @Override
    public void showSearchResult(AnimeDetail result) {

    }

    @Override
    public void showSearchEmpty() {
        // loadingDialog exists only after showRewardAd has built it, so there may be nothing to
        // hide.
        if (loadingDialog == null) return;
        loadingDialog.hide();
    }

    @Override
    public void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void initListeners(View view) {
    }

    private void onResourceItemClick(BaseQuickAdapter adapter, View view, int position) {
        BasePagingResult<SearchItem> result = (BasePagingResult<SearchItem>) panAdapter.getItem(position);
        if (result == null) return;
        // Switching source shows its stored items from the top and highlights the new selection.
        // The load-more footer then follows that source's hasMore flag; page is left untouched.
        recyclerView.scrollToPosition(0);
        searchAdapter.updateResult(result);
        panAdapter.setSelectedResult(result);
        panAdapter.notifyDataSetChanged();
        if (result.hasMore()) {
            searchAdapter.getLoadMoreModule().loadMoreComplete();
        } else {
            searchAdapter.getLoadMoreModule().loadMoreEnd();
        }
    }

    private void onRefresh() {
        page = 1;
        loadSearchPage();
    }

    private void onSearchItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectedItem = (SearchItem) adapter.getItem(position);
        if (selectedItem == null) return;
        // Links not starting with "http" cannot open in the web view and go to the share dialog
        // instead. This check comes before the membership check, so such links are never gated.
        if (!selectedItem.getLink().startsWith("http")) {
            showShareDialog();
            return;
        }
        // Opening an http link needs an active VIP or a reward unlocked since the last page load.
        if (!UserCache.isVipActive() && !adUnlocked) {
            showMemberDialog();
            return;
        }
        Intent intent = new Intent(getActivity(), AgentWebActivity2.class);
        intent.putExtra("url", selectedItem.getLink());
        intent.putExtra("title", selectedItem.getTitle());
        startActivity(intent);
    }

    private void onPanItemClick(BaseQuickAdapter adapter, View view, int position) {
        BasePagingResult<SearchItem> result = (BasePagingResult<SearchItem>) panAdapter.getItem(position);
        if (result == null) return;
        recyclerView.scrollToPosition(0);
        searchAdapter.updateResult(result);
        panAdapter.setSelectedResult(result);
        panAdapter.notifyDataSetChanged();
        if (result.hasMore()) {
            searchAdapter.getLoadMoreModule().loadMoreComplete();
        } else {
            searchAdapter.getLoadMoreModule().loadMoreEnd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every dialog field at once, including those that were never created.
        ReleaseUtils.release(shareDialog, pendingDialog, infoDialog, memberDialog, extraDialog, noticeDialog, loadingDialog, errorDialog);
    }

    private void loadSearchPage() {
        // Only the first page uses the pull-to-refresh spinner; later pages rely on the adapter's
        // load-more footer.
        if (page == 1) {
            showLoading();
        }
        adUnlocked = false;
        // Fetches the keyword and page, converts descriptions to rich text, and fails with a
        // timeout after 10 seconds. The subscription is tied to the fragment lifecycle through
        // bindToLifecycle.
        UseCase.get(SearchService.class).searchDiskPaged(keyword, page)
                .map(DiskSearchFragment::parseRichText)
                .timeout(10, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(new BaseObserve<List<BasePagingResult<SearchItem>>>() {
            @Override
            public void onFailure(Throwable e, int code) {
                super.onFailure(e, code);
                if (code == 0) {
                    ToastComponent.showError("搜索失败,请稍后重试!");
                }
                // A failed first page just stops the spinner; a failed later page marks the
                // load-more footer as failed, and page stays unchanged so the same page is
                // requested again.
                if (page == 1) {
                    hideLoading();
                } else {
                    searchAdapter.getLoadMoreModule().loadMoreFail();
                }
            }

            @Override
            public void onNext(List<BasePagingResult<SearchItem>> result) {
                hideLoading();
                // The number of sources returned decides whether the source list is shown.
                showPageCount(result.size());
                // One source pages normally: page 1 replaces the list and later pages append.
                // hasMore sets the footer state, and page++ moves to the next request; for
                // example, a success on page 1 makes the next load-more request page 2.
                if (result.size() == 1) {
                    if (page > 1) {
                        searchAdapter.appendResult(result.get(0));
                    } else {
                        searchAdapter.updateResult(result.get(0));
                    }
                    if (result.get(0).hasMore()) {
                        searchAdapter.getLoadMoreModule().loadMoreComplete();
                    } else {
                        searchAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                    page++;
                } else {
                    panAdapter.setSelectedResult(result.get(0));
                    panAdapter.setList(result);
                    searchAdapter.updateResult(result.get(0));
                    searchAdapter.getLoadMoreModule().loadMoreEnd();
                }
            }
        });
    }

    /**
     * Parses each item's HTML description into a Spanned once, before the adapters bind. It uses
     * FROM_HTML_MODE_LEGACY on API 24 and above and the one-argument form below that; an empty
     * list passes through unchanged.
     */
    private static List<BasePagingResult<SearchItem>> parseRichText(List<BasePagingResult<SearchItem>> result) throws Throwable {
        Iterator<BasePagingResult<SearchItem>> iterator = result.iterator();
        while (iterator.hasNext()) {
            for (SearchItem s : iterator.next().getResults()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    s.setParsedRichText(Html.fromHtml(s.getDescription(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    s.setParsedRichText(Html.fromHtml(s.getDescription()));
                }
            }
        }
        return result;
    }

    private void showShareDialog() {
        if (shareDialog == null) {
            // Built once and reused on later clicks; its callback reads selectedItem at the moment
            // of selection.
            shareDialog = new MaterialDialog.Builder(getContext())
                    .items("第三方应用下载", "复制磁力链接")
                    .itemsCallback((dialog, itemView, position, text) -> onShareChoice(dialog, itemView, position, text)).build();
        }
        shareDialog.show();
    }

    private void showMemberDialog() {
        if (memberDialog == null) {
            // Cannot be dismissed by tapping outside (cancelable(false)). The positive button
            // opens the pay page, the neutral button plays a reward video, and the negative button
            // closes the dialog.
            memberDialog = new MaterialDialog.Builder(getContext())
                    .title("提示")
                    .content("网盘下载功能目前为会员专属，您可以捐赠解锁会员后使用。也可以点击下方按钮观看视频后打开")
                    .positiveText("捐赠").neutralText("观看视频").negativeText("取消")
                    .onPositive((materialDialog, dialogAction) -> openMembership(materialDialog, dialogAction)).cancelable(false)
                    .onNeutral((materialDialog, dialogAction) -> showRewardAd(materialDialog, dialogAction))
                    .build();
        }
        memberDialog.show();
    }

    private void showRewardAd(MaterialDialog materialDialog, DialogAction dialogAction) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        // Cleared first so that only a reward verified during this ad sets the flag.
        adUnlocked = false;
        // Same callbacks as DiskSearchAdListener, but this listener captures the fragment directly
        // instead of using a field.
        AdHelper.showRewardVideoAd((AppCompatActivity) getActivity(), loadingDialog, new TxAdUtils.AdListener() {
            @Override
            public void onRewardVerified() {
                adUnlocked = true;
            }

            @Override
            public void onNativeAdLoaded(NativeUnifiedADData adData) { TxAdEvents.onAdReceived(this, adData); }

            @Override
            public boolean onAdFailed() { return TxAdEvents.isAdAvailable(this); }

            @Override
            public void onSplashDismissed() { TxAdEvents.onAdTimeout(this); }

            @Override
            public void onLeftApplication() { TxAdEvents.onAdClicked(this); }

            @Override
            public void onAdClicked(String url) { TxAdEvents.onAdError(this, url); }

            @Override
            public void onRewardClose(boolean isComplete) { TxAdEvents.onAdVideoMuteChanged(this, isComplete); }

            @Override
            public void onADExposure() { TxAdEvents.onAdExposed(this); }

            @Override
            public void onShow() { TxAdEvents.onAdTimeout(this); }

            @Override
            public void onAdDismissed() { TxAdEvents.onAdDestroyed(this); }

            @Override
            public void onClose() { }
        });
    }

    private void onShareChoice(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Item 0 hands the link to an external app, showing the given message if no app can open
        // it; item 1 copies the link and confirms with a toast.
        if (position == 0) {
            UIHelper.openFileWithMimeType(selectedItem.getLink(), "请先安装磁力下载应用");
        } else if (position == 1) {
            UIHelper.copyToClipboard(selectedItem.getLink());
            ToastComponent.showSuccess("链接已复制");
        }
    }

    private void openMembership(MaterialDialog materialDialog, DialogAction dialogAction) {
        UIHelper.openPayPage(getContext());
    }
}
