/*
 * Shows a three-column grid of Anime that loads page by page, titled from the "title" intent
 * extra. AnimeMorePresenter gets this view and the shared adapter and fills the adapter;
 * loadFirstPage runs on start and on pull-to-refresh, and loadNextPage runs when the adapter's
 * load-more module hits the end of the list. The presenter toggles the refresh spinner through
 * showLoading and hideLoading, and tapping an item opens its detail screen.
 */
package info.zalbebex.pro.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.contract.AnimeMoreContract;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.presenter.AnimeMorePresenter;
import info.zalbebex.pro.ui.adapter.AnimeListAdapter;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.ThemeCache;

public class AnimeMoreActivity extends DiBaseActivity implements AnimeMoreContract.View {
    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Created in initData; every refresh, load-more and first-load call goes through it.
     */
    AnimeMorePresenter presenter;
    /**
     * Starts with no data; shared with the presenter, which fills it.
     */
    AnimeListAdapter adapter = new AnimeListAdapter(null);

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_collection;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Built first because the listeners and the loadFirstPage call below all go through the
        // presenter.
        presenter = new AnimeMorePresenter(this, adapter);

        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));

        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolBar.setNavigationOnClickListener(this::onBackClick);

        mToolBar.setTitle(getIntent().getStringExtra("title"));

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // With load more enabled, reaching the end of the grid calls onLoadMore, which asks the
        // presenter for the next page.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        recyclerView.setAdapter(adapter);

        // Requests the first page once the adapter is attached, so the results have a list to go
        // into.
        presenter.loadFirstPage();

        refreshLayout.setOnRefreshListener(this::onRefresh);

        adapter.setOnItemClickListener(this::onItemClick);
    }

    @Override
    protected void afterCreate() {

    }

    private void onBackClick(View v) {
        finish();
    }

    private void onLoadMore() {
        presenter.loadNextPage();
    }

    private void onRefresh() {
        presenter.loadFirstPage();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Anime bean = this.adapter.getItem(position);
        // A position with no item opens nothing, so the tap is ignored.
        if (bean == null) {
            return;
        }

        UIHelper.openAnimeDetail(this, bean.getTitle(), bean.getLink());
    }

    @Override
    public Activity getActivity() {
        // Returns this activity so the presenter can reach it through the contract.
        return this;
    }

    @Override
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        refreshLayout.setRefreshing(false);
    }
}
