/*
 * Searches net-disk resources for a keyword and shows them as result groups beside a list of the
 * selected group's items. searchPan() runs the request, converts each title from HTML to plain
 * text, and on success fills panResourceAdapter with the groups and searchAdapter with the first
 * group. Tapping a group swaps the item list to that group. Tapping an item opens http links in
 * AgentWebActivity2 only for VIP users or after a verified reward video; other links go to a
 * chooser that opens or copies them. searchPan resets adWatched, so one ad unlocks links only
 * until the next search.
 */
package info.zalbebex.pro.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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
import info.zalbebex.pro.util.TxAdEvents;
import info.zalbebex.pro.util.TxAdUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.ad.AdHelper;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.cache.UserCache;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PanSearchFragment extends BaseLazyFragment implements SearchContract.View {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rv_resource)
    RecyclerView rv_resource;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.ll_parent)
    LinearLayout ll_parent;

    /**
     * Both adapters are created with null data when the fragment is created, so they exist before
     * initViews attaches them. panResourceAdapter holds the result groups and searchAdapter holds
     * the items of the selected group.
     */
    PanSearchResourceAdapter panResourceAdapter = new PanSearchResourceAdapter(null);
    SearchAdapter searchAdapter = new SearchAdapter(null);

    /**
     * Once built, each dialog is kept for reuse; onDestroy passes all eight fields to
     * ReleaseUtils.release.
     */
    MaterialDialog appChooserDialog = null;
    MaterialDialog confirmDialog = null;
    MaterialDialog errorDialog = null;
    MaterialDialog memberDialog = null;
    MaterialDialog noticeDialog = null;
    MaterialDialog tipDialog = null;
    LoadingDialog loadingDialog = null;
    MaterialDialog infoDialog = null;

    /**
     * The search term comes from setKeyword or search, or from the "key" argument in
     * loadInitialData while it is still empty.
     */
    private String keyword;
    private int pageIndex = 0;
    private SearchItem selectedItem;
    boolean pendingSearch = false;
    boolean hasMorePages = false;
    /**
     * This flag is set true by a verified reward video and lets a non-VIP user open http links
     * until the next searchPan call clears it.
     */
    boolean adWatched = false;

    @Override
    public void showSearchEmpty() {
        // This only hides the loading dialog, which is created only when the member dialog's
        // watch-video action runs.
        if (loadingDialog == null) return;
        loadingDialog.hide();
    }

    @Override
    public void showLoading() {
        // refreshLayout is null when no views are bound, so a callback that arrives then changes
        // nothing.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showToast(@NonNull String message) {

    }

    @Override
    public void showSearchResult(AnimeDetail detail) {

    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The keyword is stored in the "key" argument, so it stays with the fragment's arguments;
     * loadInitialData reads it only if keyword is empty.
     */
    public static PanSearchFragment newInstance(String key) {
        PanSearchFragment fragment = new PanSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    // 将标题中的 HTML 转为纯文本
    private static List<BasePagingResult<SearchItem>> parseTitleHtml(List<BasePagingResult<SearchItem>> data)
            throws Throwable {
        // Each item in each group is changed in place, and the same list is returned. On API 24
        // and up the FROM_HTML_MODE_LEGACY overload is used, and older versions use the
        // one-argument form. For example, a title "<b>Foo</b> &amp; bar" becomes "Foo & bar".
        for (BasePagingResult<SearchItem> result : data) {
            List<SearchItem> items = result.getResults();
            for (SearchItem item : items) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    item.setTitleRichText(Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_LEGACY).toString());
                } else {
                    item.setTitleRichText(Html.fromHtml(item.getTitle()).toString());
                }
            }
        }
        return data;
    }

    @Override
    public void loadInitialData() {
        // A keyword already set through setKeyword or search takes priority over the argument.
        if (EmptyUtil.isEmpty(keyword)) {
            this.keyword = getArguments().getString("key");
        }
        searchPan();
    }

    @Override
    public void search(String key) {
        // This clears pendingSearch and reruns the search through reload, which skips the request
        // until isPrepared is true.
        pendingSearch = false;
        this.keyword = key;
        reload();
    }

    private void searchPan() {
        // adWatched is cleared on every new search, so each search needs VIP status or a fresh ad
        // before web links open.
        showLoading();
        adWatched = false;
        // The 15-second timeout ends a slow request with an error, which goes to onFailure.
        // compose(bindToLifecycle()) ties the request to the fragment's lifecycle.
        UseCase.get(SearchService.class)
                .searchDiskLegacy(keyword)
                .map(PanSearchFragment::parseTitleHtml)
                .timeout(15, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<List<BasePagingResult<SearchItem>>>() {
                    @Override
                    public void onFailure(Throwable e, int code) {
                        super.onFailure(e, code);
                        // A toast appears only when code is 0, and other codes show nothing here.
                        // The refresh spinner stops in every failure case.
                        if (code == 0) {
                            ToastComponent.showError("搜索失败,请稍后重试!");
                        }
                        hideLoading();
                    }

                    @Override
                    public void onNext(List<BasePagingResult<SearchItem>> data) {
                        hideLoading();
                        // The group list shows beside the items when there is more than one group.
                        showPageCount(data.size());
                        // An empty result still hides the group list through showPageCount(0), but
                        // both adapters keep their previous contents.
                        if (data.isEmpty()) {
                            return;
                        }
                        // With at least one result group, the first group is selected and its
                        // items fill the main list.
                        panResourceAdapter.setSelectedResult(data.get(0));
                        panResourceAdapter.setList(data);
                        searchAdapter.replaceResult(data.get(0));
                    }
                });
    }

    @Override
    public void showPageCount(int pageCount) {
        // With 0 or 1 groups, the group list is hidden and recyclerView's width is set to
        // MATCH_PARENT. With 2 or more groups (for example 3), the group list is shown and
        // recyclerView's width is set to 0.
        if (rv_resource == null) {
            return;
        }
        if (pageCount <= 1) {
            rv_resource.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(lp);
        } else {
            // This path also sets rv_resource's layout manager and adapter again, and replaces the
            // click listener from initViews with onResourcePageSelected, which runs the same
            // steps.
            rv_resource.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.width = 0;
            recyclerView.setLayoutParams(lp);
            rv_resource.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_resource.setAdapter(panResourceAdapter);
            panResourceAdapter.setOnItemClickListener((adapter, view, position)
                    -> onResourcePageSelected(adapter, view, position));
        }
    }

    public void reload() {
        // isPrepared comes from BaseLazyFragment; until it is true, no request is started.
        if (!isPrepared) {
            return;
        }
        searchPan();
    }

    public void initRefreshLayout() {
        if (refreshLayout == null) return;
        // The spinner colours come from the cached toolbar colour, and its background comes from
        // the theme's hint_background attribute.
        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        // The views are bound by this point, so recyclerView, rv_resource and refreshLayout are
        // used here without null checks.
        initRefreshLayout();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_resource.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Load-more is switched off on searchAdapter, and the group-tap handlers only call
        // loadMoreComplete or loadMoreEnd on it.
        searchAdapter.getLoadMoreModule().setEnableLoadMore(false);
        recyclerView.setAdapter(searchAdapter);
        rv_resource.setAdapter(panResourceAdapter);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        searchAdapter.setOnItemClickListener((adapter, view, position) ->
                onSearchItemClick(adapter, view, position));
        panResourceAdapter.setOnItemClickListener((adapter, view, position) ->
                onResourceItemClick(adapter, view, position));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onViewCreated(View view) {

    }

    private void onRefresh() {
        searchPan();
    }

    private void onSearchItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The tapped item is kept in selectedItem because the app chooser's callback reads its
        // link later.
        selectedItem = (SearchItem) adapter.getItem(position);
        if (selectedItem == null) return;
        String link = selectedItem.getLink();
        // Links starting with "http", including https, open as web pages. A non-VIP user who has
        // not watched an ad since the last search gets the member dialog instead. Any other link,
        // such as a magnet link, goes to the app chooser.
        if (link.startsWith("http")) {
            if (!UserCache.isVipActive() && !adWatched) {
                showMemberDialog();
                return;
            }
            Intent intent = new Intent(getActivity(), AgentWebActivity2.class);
            intent.putExtra("url", selectedItem.getLink());
            intent.putExtra("title", selectedItem.getTitle());
            startActivity(intent);
        } else {
            showAppChooser();
        }
    }

    private void onResourceItemClick(BaseQuickAdapter adapter, View view, int position) {
        // This switches the item list to the tapped group. It scrolls to the top first so the new
        // list does not open partway down, marks the group as selected, and redraws every group
        // row so the change shows. It then reports through the load-more module whether more pages
        // exist.
        BasePagingResult<SearchItem> result = panResourceAdapter.getItem(position);
        if (result == null) return;
        recyclerView.scrollToPosition(0);
        searchAdapter.updateResult(result);
        panResourceAdapter.setSelectedResult(result);
        panResourceAdapter.notifyDataSetChanged();
        if (result.hasMore()) {
            searchAdapter.getLoadMoreModule().loadMoreComplete();
        } else {
            searchAdapter.getLoadMoreModule().loadMoreEnd();
        }
    }

    private void onResourcePageSelected(BaseQuickAdapter adapter, View view, int position) {
        // Runs the same steps as onResourceItemClick; showPageCount installs it as the group click
        // listener when there are several groups.
        BasePagingResult<SearchItem> result = panResourceAdapter.getItem(position);
        if (result == null) return;
        recyclerView.scrollToPosition(0);
        searchAdapter.updateResult(result);
        panResourceAdapter.setSelectedResult(result);
        panResourceAdapter.notifyDataSetChanged();
        if (result.hasMore()) {
            searchAdapter.getLoadMoreModule().loadMoreComplete();
        } else {
            searchAdapter.getLoadMoreModule().loadMoreEnd();
        }
    }

    private void showMemberDialog() {
        // The dialog is built once and reused. Because cancelable is false, back or an outside tap
        // does not close it, and the user picks one of the three buttons.
        if (memberDialog == null) {
            PanSearchFragment fragment = this;
            memberDialog = new MaterialDialog.Builder(getContext())
                    .title("提示")
                    .content("网盘下载功能目前为会员专属，您可以捐赠解锁会员后使用。也可以点击下方按钮观看视频后打开")
                    .positiveText("捐赠")
                    .neutralText("观看视频")
                    .negativeText("取消")
                    .onPositive((dialog, which) -> fragment.openMembership(dialog, which))
                    .cancelable(false)
                    .onNeutral((dialog, which) -> fragment.onMemberDialogWatchAd(dialog, which))
                    .build();
        }
        memberDialog.show();
    }

    private void openMembership(MaterialDialog dialog, DialogAction which) {
        UIHelper.openPayPage(getContext());
    }

    private void onMemberDialogWatchAd(MaterialDialog dialog, DialogAction which) {
        // loadingDialog is created here only once and passed to AdHelper, and showSearchEmpty
        // hides it later.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        // adWatched is cleared before the ad, so only a reward verified for this viewing sets it.
        // After that, the user taps the link again, because nothing here retries the original
        // click.
        adWatched = false;
        AdHelper.showRewardVideoAd((AppCompatActivity) getActivity(), loadingDialog,
                new TxAdUtils.AdListener() {
                    @Override
                    public void onRewardVerified() { adWatched = true; }
                    @Override
                    public void onClose() { }
                    @Override
                    public void onShow() { TxAdEvents.onAdTimeout(this); }
                    @Override
                    public void onADExposure() { TxAdEvents.onAdExposed(this); }
                    @Override
                    public void onAdClicked(String adID) { TxAdEvents.onAdError(this, adID); }
                    @Override
                    public void onAdDismissed() { TxAdEvents.onAdDestroyed(this); }
                    @Override
                    public boolean onAdFailed() { return TxAdEvents.isAdAvailable(this); }
                    @Override
                    public void onLeftApplication() { TxAdEvents.onAdClicked(this); }
                    @Override
                    public void onRewardClose(boolean isComplete) { TxAdEvents.onAdVideoMuteChanged(this, isComplete); }
                    @Override
                    public void onSplashDismissed() { TxAdEvents.onAdLoaded(this); }
                    @Override
                    public void onNativeAdLoaded(NativeUnifiedADData adData) { TxAdEvents.onAdReceived(this, adData); }
                });
    }

    private void showAppChooser() {
        // The dialog is built once. Position 0 opens the link with an external app and position 1
        // copies it; onAppChooserAction handles both.
        if (appChooserDialog == null) {
            PanSearchFragment fragment = this;
            appChooserDialog = new MaterialDialog.Builder(getContext())
                    .items("第三方应用下载", "复制磁力链接")
                    .itemsCallback((dialog, itemView, position, text) -> fragment.onAppChooserAction(
                            dialog, itemView, position, text))
                    .build();
        }
        appChooserDialog.show();
    }

    private void onAppChooserAction(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // This uses selectedItem from the last item tap, which is set before onSearchItemClick
        // shows this dialog.
        switch (position) {
            case 0:
                UIHelper.openFileWithMimeType(selectedItem.getLink(), "请先安装磁力下载应用");
                break;
            case 1:
                UIHelper.copyToClipboard(selectedItem.getLink());
                ToastComponent.showSuccess("链接已复制");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // All eight dialog fields go to ReleaseUtils.release, whether or not they were ever built.
        super.onDestroy();
        ReleaseUtils.release(appChooserDialog, confirmDialog, errorDialog,
                memberDialog, noticeDialog, tipDialog, loadingDialog, infoDialog);
    }

    @Override
    public void lazyLoad() {
        // Uses the same guard as reload, so the request starts only once isPrepared is true.
        if (!isPrepared) return;
        searchPan();
    }

}
