/*
 * Lists saved Collection entries under a title of either recent reading or play history, chosen by
 * the isComic extra. A CollectionPresenter loads, pages and removes the data. It is given both a
 * list adapter and a grid adapter, and only one of them is attached to the RecyclerView at a time.
 * The activity picks list or grid from the presenter's stored preference and can switch between
 * them from the menu, copying the current items across. sortOrder is shared state: the sort menu
 * sets it and reloads, and pull-to-refresh reloads with it. The presenter calls back through the
 * contract methods to toggle the refresh spinner and add tip headers.
 */
package info.zalbebex.pro.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.contract.CollectionContract;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.Collection;
import info.zalbebex.pro.mvp.presenter.CollectionPresenter;
import info.zalbebex.pro.ui.adapter.CollectionGridAdapter;
import info.zalbebex.pro.ui.adapter.HistoryAdapter;
import info.zalbebex.pro.util.DialogUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.ThemeCache;

public class HistoryActivity extends DiBaseActivity implements CollectionContract.View {
    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    MaterialDialog deleteDialog;
    String deleteTip;
    CollectionPresenter presenter;
    /**
     * Both adapters start empty and exist for the activity's whole life, so the presenter and the
     * layout switch always work on the same two instances.
     */
    HistoryAdapter listAdapter = new HistoryAdapter(null);
    CollectionGridAdapter gridAdapter = new CollectionGridAdapter(null);
    /**
     * The last chosen sort, reused by onRefresh so pulling to refresh keeps the order the user
     * picked.
     */
    private String sortOrder = "TIME_DESC";
    boolean isComic = false;

    /**
     * Header views are created lazily and only once per adapter, so repeated showCollections calls
     * update the text instead of stacking more headers.
     */
    TextView listTipView;
    TextView gridTipView;

    public static String HISTORY_KEY = "HISTORY";

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_collection;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Built first because the layout choice below and every listener depend on it.
        presenter = new CollectionPresenter(this, listAdapter, gridAdapter);
        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));

        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(this::onNavigationClick);

        isComic = getIntent().getBooleanExtra("isComic", false);
        mToolBar.setTitle(isComic ? "最近阅读" : "播放记录");
        // Used as the body of the delete-all dialog, with the same text in both modes.
        deleteTip = "是否删除所有播放记录, 请谨慎操作，删除后不可恢复";

        if (presenter.isUseListLayout()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(listAdapter);
        } else {
            // Grid columns are 7 on tablets and 3 otherwise, the same rule used when switching
            // layouts from the menu.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ScreenUtils.isTablet() ? 7 : 3));
            recyclerView.setAdapter(gridAdapter);
        }

        // The first load starts before the refresh listener is attached, so it is not triggered by
        // the swipe gesture.
        presenter.loadCollections(sortOrder);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        listAdapter.setOnItemChildClickListener(this::onListItemChildClick);
        listAdapter.setOnItemChildLongClickListener(this::onListItemChildLongClick);
        // Paging is wired only on the list adapter, and the grid adapter gets no load-more hook
        // here.
        listAdapter.getLoadMoreModule().setOnLoadMoreListener(presenter::loadMore);

        gridAdapter.setOnItemClickListener(this::onGridItemClick);
        gridAdapter.setOnItemLongClickListener(this::onGridItemLongClick);

    }

    @Override
    protected void afterCreate() {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private void onRefresh() {
        presenter.loadCollections(sortOrder);
    }

    private void onNavigationClick(View v) {
        finish();
    }

    private void onListItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only taps on the child with id content open details. getItem returns null for an unknown
        // position, which is ignored.
        if (view.getId() == R.id.content) {
            Collection collection = listAdapter.getItem(position);
            if (collection == null) return;
            UIHelper.openPlayDetailWithCover(this, collection.getTitle(), collection.getCover(),
                    collection.getUrl(), collection.getLatestPlayUrl());
        }
    }

    private boolean onListItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Returning true consumes the long press, so it does not also count as a click.
        presenter.removeItem(position);
        return true;
    }

    private void onGridItemClick(BaseQuickAdapter adapter, View view, int position) {
        Collection collection = gridAdapter.getItem(position);
        if (collection == null) return;
        UIHelper.openPlayDetailWithCover(this, collection.getTitle(), collection.getCover(),
                collection.getUrl(), collection.getLatestPlayUrl());
    }

    private boolean onGridItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        presenter.removeItem(position);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort case stores the order before loading so later refreshes reuse it.
        switch (item.getItemId()) {
            case R.id.item_sort_time_desc:
                sortOrder = "TIME_DESC";
                presenter.loadCollections("TIME_DESC");
                break;
            case R.id.item_sort_name:
                sortOrder = "TITLE";
                presenter.loadCollections("TITLE");
                break;
            case R.id.item_sort_time:
                sortOrder = "TIME";
                presenter.loadCollections("TIME");
                break;
            case R.id.action_switch:
                // Switching attaches the other adapter with the current items copied in, so for
                // example 20 loaded entries stay visible without a reload. The new choice is then
                // saved in the presenter.
                if (presenter.isUseListLayout()) {
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ScreenUtils.isTablet() ? 7 : 3));
                    gridAdapter.setNewData(listAdapter.getData());
                    recyclerView.setAdapter(gridAdapter);
                    presenter.setUseListLayout(false);
                } else {
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    listAdapter.setNewData(gridAdapter.getData());
                    recyclerView.setAdapter(listAdapter);
                    presenter.setUseListLayout(true);
                }
                break;
            case R.id.action_del:
                // The dialog is built on first use and reused. The neutral button only closes it,
                // and the positive one clears everything.
                if (deleteDialog == null) {
                    deleteDialog = new MaterialDialog.Builder(this).content(deleteTip)
                            .positiveText("确认删除")
                            .onPositive(this::onDeleteConfirm)
                            .neutralText("取消")
                            .build();
                }
                deleteDialog.show();
                break;
        }
        // Every item, handled or not, still falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps a showing dialog from outliving its window.
        DialogUtil.dismiss(deleteDialog);
        super.onDestroy();
    }

    private void onDeleteConfirm(MaterialDialog dialog, DialogAction action) {
        presenter.clearCollection();
    }

    @Override
    public void showCollections(BasePagingResult<Collection> result) {
        // The list and grid each get their own header, since only one adapter is attached at a
        // time and either may be shown after a switch.
        if (listTipView == null) {
            listTipView = new TextView(this);
            listTipView.setGravity(Gravity.CENTER);
            listTipView.setPadding(0, SizeUtils.dp2px(5.0F), 0, 0);
            listTipView.setTextColor(ResUtil.getColor(ThemeCache.getToolbarColor()));
            listAdapter.addHeaderView(listTipView);
        }
        listTipView.setText("tips: 长按可快速删除");

        if (gridTipView == null) {
            gridTipView = new TextView(this);
            gridTipView.setGravity(Gravity.CENTER);
            gridTipView.setPadding(0, SizeUtils.dp2px(5.0F), 0, 0);
            gridTipView.setTextColor(ResUtil.getColor(ThemeCache.getToolbarColor()));
            gridAdapter.addHeaderView(gridTipView);
        }
        gridTipView.setText("tips: 长按可快速删除");
    }

    @Override
    public void refreshComplete() {
        hideLoading2();
        // The null checks guard against presenter callbacks that arrive after unbind has cleared
        // refreshLayout.
        if (refreshLayout == null) return;
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        if (refreshLayout == null) return;
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        if (refreshLayout == null) return;
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showCollectionEmpty() {
        showLoading();
    }
}
