package info.zalbebex.pro.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.privenix.core.base.BaseLazyFragment;
import com.privenix.core.eventbus.EventBus;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.contract.SearchContract;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.mvp.model.entity.SearchRule;
import info.zalbebex.pro.mvp.presenter.SearchPresenter;
import info.zalbebex.pro.ui.adapter.SearchAdapter;
import info.zalbebex.pro.ui.adapter.SearchResourceAdapter;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.ThemeCache;

/**
 * One search tab for a server search rule: SearchPresenter turns the rule and keyword into
 * sources, the sources that found something are listed on the left, and the items of the chosen
 * source on the right, with paging. An item that asks for verification opens the site for it
 * (WEB_VERIFY); for the user's own rules ("MINE") sites can be added and removed.
 */
public class SearchFragment extends BaseLazyFragment implements SearchContract.View {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rv_resource)
    RecyclerView rv_resource;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.ll_parent)
    LinearLayout ll_parent;

    SearchAdapter searchAdapter = new SearchAdapter(null);
    SearchResourceAdapter resourceAdapter = new SearchResourceAdapter(null);
    SearchPresenter presenter;

    MaterialDialog magnetDialog;
    MaterialDialog addSiteDialog;
    MaterialDialog removeSiteDialog;

    private SearchRule rule;
    private String keyword;
    private SearchItem selectedItem;
    /** Set when the keyword changed while this tab was hidden: it searches when shown again. */
    private boolean pendingSearch = false;

    public static SearchFragment newInstance(SearchRule rule, String key) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("rule", new Gson().toJson(rule));
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        rule = new Gson().fromJson(getArguments().getString("rule"), SearchRule.class);
        if (EmptyUtil.isEmpty(keyword)) {
            keyword = getArguments().getString("key");
        }

        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
        refreshLayout.setOnRefreshListener(this::onRefresh);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_resource.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(searchAdapter);
        rv_resource.setAdapter(resourceAdapter);

        searchAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        searchAdapter.setOnItemClickListener(this::onSearchItemClick);
        resourceAdapter.setOnItemClickListener(this::onResourceItemClick);

        if ("MINE".equals(rule.getType())) {
            // The presenter shows view_add_search when no site has been added; tapping it adds
            // one, and a long press on a source removes it.
            searchAdapter.setEmptyView(R.layout.view_add_search);
            searchAdapter.getEmptyLayout().setOnClickListener(view -> showAddSiteDialog());
            resourceAdapter.setOnItemLongClickListener(this::onResourceItemLongClick);
        }

        presenter = new SearchPresenter(this, searchAdapter, resourceAdapter);
        presenter.setRule(rule);
    }

    /** First time the tab is shown: search the keyword it was made with or was given since. */
    @Override
    protected void loadInitialData() {
        pendingSearch = false;
        presenter.searchConverted(keyword);
    }

    /** Shown again after the keyword changed while hidden. */
    @Override
    protected void loadIfVisible() {
        if (pendingSearch && presenter != null) {
            pendingSearch = false;
            presenter.searchConverted(keyword);
        }
    }

    /** Search on the tab being shown now. */
    @Override
    public void search(String key) {
        this.keyword = key;
        if (!isPrepared || presenter == null) {
            return;
        }
        pendingSearch = false;
        presenter.searchConverted(key);
    }

    /** A keyword for a hidden tab: it is searched when the tab is shown. */
    @Override
    public void setKeyword(String key) {
        this.keyword = key;
        pendingSearch = true;
    }

    /** Searches again, e.g. after a verification passed. */
    @Override
    public void reload() {
        if (!isPrepared || presenter == null) {
            return;
        }
        showLoading();
        presenter.refresh();
    }

    private void onRefresh() {
        presenter.refresh();
    }

    private void onLoadMore() {
        presenter.loadNextPage();
    }

    private void onSearchItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        selectedItem = searchAdapter.getItem(position);
        if (selectedItem == null) {
            return;
        }
        // The source asks for a check: its page opens in a web view (SearchActivity), and the tab
        // searches again once it passed.
        if (EmptyUtil.isNotEmpty(selectedItem.getTitle()) && selectedItem.getTitle().contains("验证")) {
            EventBus.getDefault().post(selectedItem.getLink(), "WEB_VERIFY");
            return;
        }
        if (EmptyUtil.isNotEmpty(selectedItem.getMagneticInfo())) {
            showMagnetDialog();
            return;
        }
        UIHelper.openAnimeDetailWithHistory(getActivity(), selectedItem.getTitle(), selectedItem.getLink(), selectedItem.getDetailInfoJson());
    }

    private void showMagnetDialog() {
        if (magnetDialog == null) {
            magnetDialog = new MaterialDialog.Builder(getContext())
                    .items("第三方应用下载", "复制磁力链接")
                    .itemsCallback(this::onMagnetAction)
                    .build();
        }
        magnetDialog.show();
    }

    private void onMagnetAction(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        if (position == 0) {
            UIHelper.openFileWithMimeType(selectedItem.getLink(), "请先安装磁力下载应用");
        } else if (position == 1) {
            UIHelper.copyToClipboard(selectedItem.getLink());
            ToastComponent.showSuccess("链接已复制");
        }
    }

    private void onResourceItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        BasePagingResult<SearchItem> result = resourceAdapter.getItem(position);
        if (result == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
        searchAdapter.replaceResult(result);
        resourceAdapter.setCurrentResult(result);
        resourceAdapter.notifyDataSetChanged();
        if (result.hasMore()) {
            searchAdapter.getLoadMoreModule().loadMoreComplete();
        } else {
            searchAdapter.getLoadMoreModule().loadMoreEnd();
        }
    }

    private boolean onResourceItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        BasePagingResult<SearchItem> result = resourceAdapter.getItem(position);
        if (result == null) {
            return false;
        }
        removeSiteDialog = new MaterialDialog.Builder(getContext())
                .title("提示")
                .content("移除该搜索源?")
                .positiveText("移除")
                .negativeText("取消")
                .onPositive((dialog, which) -> presenter.removeItem(result.getRequestLink()))
                .build();
        removeSiteDialog.show();
        return true;
    }

    private void showAddSiteDialog() {
        if (addSiteDialog == null) {
            addSiteDialog = new MaterialDialog.Builder(getContext())
                    .title("添加搜索源")
                    .input("请输入网站地址", null, false, (dialog, input) -> presenter.addItem(input.toString().trim()))
                    .positiveText("添加")
                    .negativeText("取消")
                    .build();
        }
        addSiteDialog.show();
    }

    @Override
    public void showSearchResult(AnimeDetail detail) {
        // Results go straight into the adapters through SearchPresenter.
    }

    @Override
    public void showSearchEmpty() {
        hideLoading();
    }

    /**
     * With more than one source the source list shows on the left and the items take the rest;
     * otherwise the items take the whole width.
     */
    @Override
    public void showPageCount(int pageCount) {
        if (rv_resource == null) {
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        if (pageCount <= 1) {
            rv_resource.setVisibility(View.GONE);
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            // A new search's sources: the last search's entries go before the list shows, as
            // none of them is the current source.
            resourceAdapter.setList(null);
            rv_resource.setVisibility(View.VISIBLE);
            lp.width = 0;
        }
        recyclerView.setLayoutParams(lp);
    }

    @Override
    public void showLoading() {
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
        ToastComponent.showInfo(message);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        if (magnetDialog != null) {
            magnetDialog.dismiss();
        }
        if (addSiteDialog != null) {
            addSiteDialog.dismiss();
        }
        if (removeSiteDialog != null) {
            removeSiteDialog.dismiss();
        }
        super.onDestroy();
    }
}
