/*
 * Runs a paged cloud-disk search for a keyword, with three popup filters and an exact-match
 * toggle, and shows the results in two lists. search() builds each request from the shared
 * keyword, page, filter indexes and exact flag, and turns every item's HTML description into rich
 * text before onNext sees it. onNext then takes one of two paths. A single result group is paged
 * into searchAdapter and advances page. Several groups fill the side list panAdapter, and the
 * first group is shown, with later taps switching groups. Tapping an http item opens it in a web
 * page only for members or after a rewarded video; other links open a download menu.
 */
package info.zalbebex.pro.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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
import info.zalbebex.pro.ui.adapter.SearchAdapter2;
import info.zalbebex.pro.ui.view.LoadingDialog;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.TxAdUtils;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.ad.AdHelper;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.cache.UserCache;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DiskSearchFragment2 extends BaseLazyFragment implements SearchContract.View {

    /**
     * Each entry is shown as a menu label and sent to searchDisk as-is. sourceIndex, timeIndex and
     * typeIndex index into these arrays, and index 0 is the default, whose chip is shown
     * unselected.
     */
    private static final String[] diskSources = {"所有网盘", "百度网盘", "夸克网盘", "阿里云盘", "迅雷网盘", "UC网盘", "115网盘"};
    private static final String[] timeRanges = {"不限时间", "一周之内", "一月之内", "半年之内", "一年以内"};
    private static final String[] fileTypes = {"全部类型", "视频", "音乐", "图片", "软件", "文档", "压缩"};

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rv_resource)
    RecyclerView rv_resource;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.ll_parent)
    LinearLayout ll_parent;

    @BindView(R.id.chip_source)
    TextView chipSource;
    @BindView(R.id.chip_time)
    TextView chipTime;
    @BindView(R.id.chip_type)
    TextView chipType;
    @BindView(R.id.cb_exact)
    TextView cbExact;

    /**
     * Both adapters start with null data. panAdapter holds one entry per source group, and
     * searchAdapter holds the items of the group being shown.
     */
    PanSearchResourceAdapter panAdapter = new PanSearchResourceAdapter(null);
    SearchAdapter2 searchAdapter = new SearchAdapter2(null);

    /**
     * Set on every result tap and read later by the download-option callback, so that callback
     * acts on the item tapped last.
     */
    private SearchItem selectedItem;
    private String keyword;
    /**
     * The next page to request. Value 1 means a fresh search: the refresh spinner is shown and a
     * single group replaces the list instead of being appended. Only onNext advances it, and only
     * for a single-group response.
     */
    private int page = 1;

    private int sourceIndex = 0;
    private int timeIndex = 0;
    private int typeIndex = 0;
    private boolean exactMatch = false;

    /**
     * Each dialog is built lazily on first use and then reused. All four are passed to
     * ReleaseUtils in onDestroy, whether or not they were ever created.
     */
    MaterialDialog downloadDialog = null;
    MaterialDialog vipDialog = null;
    MaterialDialog extraDialog = null;
    LoadingDialog loadingDialog = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search2;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        applyRefreshTheme();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_resource.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Load-more is enabled only on the result list. panAdapter lists whole groups and has no
        // paging.
        searchAdapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(searchAdapter);
        rv_resource.setAdapter(panAdapter);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        searchAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        searchAdapter.setOnItemClickListener(this::onSearchItemClick);
        // showPageCount later replaces this listener with onResourceClick when the side list is
        // shown. Both handlers do the same work.
        panAdapter.setOnItemClickListener(this::onResourceSelected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReleaseUtils.release(downloadDialog, vipDialog, extraDialog, loadingDialog);
    }

    @Override
    protected void bindListeners(View rootView) {
        chipSource.setOnClickListener(this::onSourceChipClick);
        chipTime.setOnClickListener(this::onTimeChipClick);
        chipType.setOnClickListener(this::onTypeChipClick);
        cbExact.setOnClickListener(this::onExactToggle);
    }

    @Override
    public void setKeyword(String key) {
        // Only stores the keyword and restarts paging. Nothing is requested until onFirstLoad or
        // another search trigger runs.
        this.keyword = key;
        page = 1;
    }

    @Override
    public void onFirstLoad() {
        // The "key" argument is used only when setKeyword has not already supplied a keyword. A
        // fragment built without newInstance has no arguments to fall back on.
        if (EmptyUtil.isEmpty(keyword)) {
            keyword = getArguments().getString("key");
        }
        search();
    }

    public static DiskSearchFragment2 newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        DiskSearchFragment2 fragment = new DiskSearchFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onLazyInit() {

    }

    @Override
    public void onKeywordChanged(String key) {
        // Unlike setKeyword, this resets paging and searches at once, but only if the view exists.
        hasPendingLoad = false;
        this.keyword = key;
        page = 1;
        reloadIfVisible();
    }

    @Override
    public void loadIfVisible() {
        // search() touches bound views, so nothing runs before the view is created.
        if (!isViewCreated) return;
        search();
    }

    public void reloadIfVisible() {
        if (!isViewCreated) return;
        search();
    }

    private void search() {
        // Only a fresh search shows the pull-to-refresh spinner. Later pages rely on the adapter's
        // load-more footer instead.
        if (page == 1) showLoading();
        // Any reward unlock lasts only until the next search. For example, a user watches the
        // video, then changes a filter; the new search clears the flag, and the next http tap
        // shows the member dialog again.
        adUnlocked = false;

        String fileSource = diskSources[sourceIndex];
        String fileTimeRange = timeRanges[timeIndex];
        String fileType = fileTypes[typeIndex];
        String fileExact = exactMatch ? "1" : "0";

        // The request is built from the current state, and descriptions are converted in map
        // before onNext runs. After 10 seconds without a result the failure path runs, and the
        // subscription is tied to the fragment's lifecycle.
        UseCase
                .get(SearchService.class)
                .searchDisk(this.keyword, page, fileSource, fileTimeRange, fileType, fileExact)
                .map(DiskSearchFragment2::parseRichTexts)
                .timeout(10, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<List<BasePagingResult<SearchItem>>>() {
                    @Override
                    public void onFailure(Throwable throwable, int errorCode) {
                        super.onFailure(throwable, errorCode);
                        // Only error code 0 shows this toast. Other codes show nothing from this
                        // override.
                        if (errorCode == 0) {
                            ToastComponent.showError("搜索失败,请稍后重试!");
                        }
                        // A failed first page just stops the spinner. A failed later page marks
                        // the load-more footer as failed and leaves the loaded items in place.
                        if (page == 1) {
                            hideLoading();
                        } else {
                            searchAdapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    @Override
                    public void onNext(List<BasePagingResult<SearchItem>> result) {
                        hideLoading();
                        // The layout is switched between one list and two before the data arrives
                        // in either adapter.
                        showPageCount(result.size());
                        // Single group, paged mode. Example: page 1 returns one group with hasMore
                        // true, so the list is replaced, the footer is left open and page becomes
                        // 2. Scrolling down then requests page 2, appends it and sets page to 3.
                        if (result.size() == 1) {
                            if (page > 1) {
                                searchAdapter.appendResult(result.get(0));
                            } else {
                                searchAdapter.replaceResult(result.get(0));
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
                            searchAdapter.replaceResult(result.get(0));
                        }

                    }

                });
    }

    // ───────────── 点击事件 ─────────────

    private void onSourceChipClick(View v) {
        showSourceMenu(v);
    }

    private void onTimeChipClick(View v) {
        showTimeMenu(v);
    }

    private void onTypeChipClick(View v) {
        showTypeMenu(v);
    }

    private void onExactToggle(View v) {
        // The toggle state is mirrored on the view's selected state, and the search restarts from
        // page 1 with the new flag.
        exactMatch = !exactMatch;
        cbExact.setSelected(exactMatch);
        resetAndSearch();
    }

    // ───────────── 筛选菜单 ─────────────

    private interface OnFilterSelectedListener {
        /**
         * Gets the tapped position in the shown array together with its label.
         */
        void onSelected(int index, String value);
    }

    private void showSourceMenu(View anchor) {
        showFilterMenu(anchor, diskSources, sourceIndex, this::onSourceSelected);
    }

    private void showTimeMenu(View anchor) {
        showFilterMenu(anchor, timeRanges, timeIndex, this::onTimeSelected);
    }

    private void showTypeMenu(View anchor) {
        showFilterMenu(anchor, fileTypes, typeIndex, this::onTypeSelected);
    }

    /**
     * A new popup is built on every tap and never cached. The current choice is read from the
     * index passed in, not from the chip's text.
     */
    private void showFilterMenu(View anchor, String[] items, int selectedIndex,
                                OnFilterSelectedListener listener) {
        LinearLayout menuLayout = new LinearLayout(getContext());
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setPadding(0, 8, 0, 8);
        menuLayout.setBackgroundColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));

        int minWidth = SizeUtils.dp2px(100.0F);
        int anchorWidth = anchor.getWidth();
        // Example: an anchor 180 px wide on a screen where 100 dp is 300 px gives a 300 px menu; a
        // 400 px anchor gives 400 px.
        int menuWidth = Math.max(anchorWidth, minWidth);

        PopupWindow popupWindow = new PopupWindow(
                menuLayout,
                menuWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // A focusable popup that accepts outside touches closes when the user taps outside it,
        // leaving the filter unchanged.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(8);

        for (int i = 0; i < items.length; i++) {
            TextView tv = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_filter_menu, menuLayout, false);
            // Only the current choice is recolored with the toolbar color. The others keep the
            // layout's text color.
            if (i == selectedIndex) {
                tv.setTextColor(ResUtil.getColor(ThemeCache.getToolbarColor()));
            }
            // Copied into final locals so each row's click lambda keeps its own position and
            // label.
            final int index = i;
            final String item = items[i];
            tv.setText(item);
            tv.setOnClickListener(v -> dispatchFilterSelected(listener, index, item, popupWindow, v));
            menuLayout.addView(tv);
        }

        popupWindow.showAsDropDown(anchor, 0, 4, Gravity.START);
    }

    private static void dispatchFilterSelected(OnFilterSelectedListener listener, int position, String item,
                                               PopupWindow popupWindow, View view) {
        // The listener runs first and starts the new search, and the popup is closed after it.
        listener.onSelected(position, item);
        popupWindow.dismiss();
    }

    private void onSourceSelected(int position, String value) {
        // The index is stored before the search so search() reads the new filter. The chip shows
        // the chosen label and counts as selected only away from the default index 0.
        sourceIndex = position;
        chipSource.setText(value);
        chipSource.setSelected(position != 0);
        resetAndSearch();
    }

    private void onTimeSelected(int position, String value) {
        timeIndex = position;
        chipTime.setText(value);
        chipTime.setSelected(position != 0);
        resetAndSearch();
    }

    private void onTypeSelected(int position, String value) {
        typeIndex = position;
        chipType.setText(value);
        chipType.setSelected(position != 0);
        resetAndSearch();
    }

    private void resetAndSearch() {
        // Any filter change discards paging. The new result replaces the list instead of being
        // appended.
        page = 1;
        search();
    }

    // ───────────── SearchContract.View 实现 ─────────────

    @Override
    public void showSearchResult(AnimeDetail result) {
    }

    @Override
    public void showSearchEmpty() {
        // loadingDialog exists only after a rewarded video has been started, so before that this
        // does nothing.
        if (loadingDialog == null) return;
        loadingDialog.hide();
    }

    @Override
    public void showToast(@NonNull String msg) {
    }

    @Override
    public void showLoading() {
        // Null checks cover calls that come after the view bindings have been cleared.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    public void applyRefreshTheme() {
        if (refreshLayout == null) return;
        // Spinner colors follow the cached toolbar color and the theme's hint background.
        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
    }

    @Override
    public void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showPageCount(int count) {
        if (rv_resource == null) return;
        // Zero or one group hides the side list and gives the result list the full width.
        if (count <= 1) {
            rv_resource.setVisibility(View.GONE);
            // 只有一个来源时隐藏来源列表，结果列表填满父容器
            LinearLayout.LayoutParams recyclerLp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            recyclerLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(recyclerLp);
        } else {
            rv_resource.setVisibility(View.VISIBLE);
            // 多个来源时显示来源列表，结果列表宽度设为 0
            LinearLayout.LayoutParams recyclerLp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // With several groups the result list's width is set to 0 and the side list is shown.
            // The side list's manager, adapter and click listener are set again on every such
            // response.
            recyclerLp.width = 0;
            recyclerView.setLayoutParams(recyclerLp);
            rv_resource.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_resource.setAdapter(panAdapter);
            panAdapter.setOnItemClickListener(this::onResourceClick);
        }
    }

    /**
     * Each item's description is parsed as HTML into a Spanned stored on the item, so the adapter
     * gets ready text. API 24 and up pass the legacy mode flag, and older versions use the
     * one-argument call.
     */
    private static List<BasePagingResult<SearchItem>> parseRichTexts(List<BasePagingResult<SearchItem>> result) throws Throwable {
        for (BasePagingResult<SearchItem> search : result) {
            for (SearchItem SearchItem : search.getResults()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    SearchItem.setParsedRichText(Html.fromHtml(SearchItem.getDescription(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    SearchItem.setParsedRichText(Html.fromHtml(SearchItem.getDescription()));
                }
            }
        }
        return result;
    }

// ───────────── 搜索结果点击 ─────────────

    boolean hasPendingLoad = false;

    private void onSearchItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The tapped item is kept for the download callback, which runs later from the dialog.
        selectedItem = (SearchItem) adapter.getItem(position);
        if (selectedItem == null) return;
        // Only links starting with "http" go through the member check. Any other link goes to the
        // download menu without one.
        if (selectedItem.getLink().startsWith("http")) {

            // Membership or a verified video reward opens the link in the in-app web page.
            if (UserCache.isVipActive() || adUnlocked) {
                // 会员或激励视频已解锁：直接打开
                Intent intent = new Intent(getActivity(), AgentWebActivity2.class);
                intent.putExtra("url", selectedItem.getLink());
                intent.putExtra("title", selectedItem.getTitle());
                startActivity(intent);
            } else {
                // 否则弹出会员提示
                showVipDialog();
            }
        } else {
            showDownloadDialog();
        }
    }

    private void showVipDialog() {
        if (vipDialog == null) {
            // Built once and reused. Being non-cancelable, it closes only through its three
            // buttons.
            vipDialog = new MaterialDialog.Builder(getContext())
                    .title("提示")
                    .content("网盘下载功能目前为会员专属，您可以捐赠解锁会员后使用。也可以点击下方按钮观看视频后打开")
                    .positiveText("捐赠")
                    .neutralText("观看视频")
                    .negativeText("取消")
                    .onPositive(this::onDonateClick)
                    .cancelable(false)
                    .onNeutral(this::onWatchAdClick)
                    .build();
        }

        vipDialog.show();
    }
    // ───────────── 资源点击 ─────────────

    private void onResourceClick(BaseQuickAdapter adapter, View view, int position) {
        // Shows the tapped group: the list scrolls to the top, the group is swapped in and marked
        // as selected, and the whole side list is redrawn so the highlight moves. The footer then
        // follows the group's hasMore. page is not changed.
        BasePagingResult<SearchItem> selectedResult = (BasePagingResult<SearchItem>) panAdapter.getItem(position);
        if (selectedResult == null) return;
        recyclerView.scrollToPosition(0);
        searchAdapter.updateResult(selectedResult);
        panAdapter.setSelectedResult(selectedResult);
        panAdapter.notifyDataSetChanged();
        if (selectedResult.hasMore()) {
            searchAdapter.getLoadMoreModule().loadMoreComplete();
        } else {
            searchAdapter.getLoadMoreModule().loadMoreEnd();
        }
    }


    private void onResourceSelected(BaseQuickAdapter adapter, View view, int position) {
        // The same steps as onResourceClick. This is the listener set in initView, used until
        // showPageCount replaces it.
        BasePagingResult<SearchItem> selectedResult = (BasePagingResult<SearchItem>) panAdapter.getItem(position);
        if (selectedResult == null) return;
        recyclerView.scrollToPosition(0);
        searchAdapter.updateResult(selectedResult);
        panAdapter.setSelectedResult(selectedResult);
        panAdapter.notifyDataSetChanged();
        if (selectedResult.hasMore()) {
            searchAdapter.getLoadMoreModule().loadMoreComplete();
        } else {
            searchAdapter.getLoadMoreModule().loadMoreEnd();
        }
    }

    /**
     * 下拉刷新：重置并搜索
     */
    private void onRefresh() {
        page = 1;
        search();
    }

    /**
     * 滚动到底部触发加载更多
     */
    private void onLoadMore() {
        // Uses the current page, which onNext has already moved past the last loaded page. page
        // stays 1 after a response of several sources, which is not paged: asking page 1 again
        // would replace the picked source's list, so the list ends there.
        if (page == 1) {
            searchAdapter.getLoadMoreModule().loadMoreEnd();
            return;
        }
        search();
    }

    private void showDownloadDialog() {
        // The item order here sets the positions handled in onDownloadOptionSelected: 0 for the
        // third-party app, 1 for copying.
        if (downloadDialog == null) {
            downloadDialog = new MaterialDialog.Builder(getContext())
                    .items("第三方应用下载", "复制磁力链接")
                    .itemsCallback(this::onDownloadOptionSelected)
                    .build();
        }
        downloadDialog.show();
    }
// ───────────── 弹窗操作 ─────────────

    /**
     * 捐赠按钮
     */
    private void onDonateClick(MaterialDialog dialog, DialogAction action) {
        UIHelper.openPayPage(getContext());
    }

    /**
     * Set to true only by the reward callback. It is cleared by every search and by every new
     * video attempt, and read by onSearchItemClick.
     */
    boolean adUnlocked = false;

    /**
     * 观看视频按钮
     */
    private void onWatchAdClick(MaterialDialog dialog, DialogAction action) {
        // The loading dialog is created on first use and handed to AdHelper. showSearchEmpty hides
        // it later.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        // Cleared before the video starts, so closing the video without a reward leaves links
        // locked.
        adUnlocked = false;
        AdHelper.showRewardVideoAd((AppCompatActivity) getActivity(), loadingDialog,
                new TxAdUtils.AdListener() {
                    @Override
                    public void onRewardVerified() {
                        // The item is not opened here. The user has to tap it again, and the
                        // unlock holds until the next search.
                        adUnlocked = true;
                    }

                    @Override
                    public void onClose() {
                    }
                });
    }


// ───────────── 下载操作 ─────────────

    private void onDownloadOptionSelected(MaterialDialog dialog, View view, int position, CharSequence text) {
        // Both options use selectedItem's link as it was at the last tap. Position 0 hands it to
        // another app, and position 1 copies it and confirms with a toast.
        switch (position) {
            case 0:
                // 跳转磁力协议链接
                UIHelper.openFileWithMimeType(selectedItem.getLink(), "请先安装磁力下载应用");
                break;
            case 1:
                // 复制链接到剪贴板
                UIHelper.copyToClipboard(selectedItem.getLink());
                ToastComponent.showSuccess("链接已复制");
                break;
        }
    }

}
