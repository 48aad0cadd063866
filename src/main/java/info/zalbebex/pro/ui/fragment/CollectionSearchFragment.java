/*
 * Shows the user's collections that match a search keyword in a pull-to-refresh list and lets each
 * entry be opened, re-marked or deleted. newInstance stores the keyword and comic flag as
 * arguments, loadData reads them back, and loadCollections fetches the matches into the adapter.
 * Clicking the more icon or long-pressing an item opens a menu, and the chosen label is routed
 * through the stored selectedPosition to updateType or deleteCollection. Each of these calls the
 * user service, updates the adapter or posts an event, and turns the refresh spinner off when the
 * request ends. Every request is bound to the fragment lifecycle.
 */
package info.zalbebex.pro.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.privenix.core.base.BaseLazyFragment;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.privenix.core.http.cases.base.UseCase;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.Collection;
import info.zalbebex.pro.ui.adapter.CollectionAdapter;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.SettingCache;
import info.zalbebex.pro.util.cache.ThemeCache;

import java.util.List;

public class CollectionSearchFragment extends BaseLazyFragment {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    boolean settingEnabled = true;
    /**
     * Starts with no data; setNewData fills it once a search returns.
     */
    CollectionAdapter adapter = new CollectionAdapter(null);
    /**
     * Position of the item the menu was last opened for. The shared dialog's callback reads it, so
     * showMenu must set it before the dialog is shown.
     */
    private int selectedPosition = 0;
    private String[] menuItems = {};
    private String keyword;
    /**
     * Read from the arguments in loadData and passed to both searchCollections and updateCollect.
     */
    boolean isComic = false;

    /**
     * Built on the first showMenu call and then reused, with only its items replaced.
     */
    MaterialDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_default;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        settingEnabled = SettingCache.getCollectionLayoutList();
        applyRefreshColors();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::refresh);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        adapter.setOnItemChildLongClickListener(this::onItemChildLongClick);
        // Runs last, after the layout manager, adapter and listeners are attached, so the first
        // results land in a fully wired list.
        loadData();
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initListener() {

    }

    public void refresh() {
        loadData();
    }

    /**
     * 列表点击事件
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.content:
                Collection collection = this.adapter.getItem(position);
                if (collection == null) return;
                // An entry with a last-played title opens the detail page with that title and its
                // url passed along. An entry without one opens the detail page with just its title
                // and url.
                if (EmptyUtil.isNotEmpty(collection.getLatestPlayTitle())) {
                    UIHelper.openAnimeDetailWithPlayInfo(getActivity(), collection.getTitle(), collection.getUrl(), "上次播放: " + collection.getLatestPlayTitle(), collection.getLatestPlayUrl());
                } else {
                    UIHelper.openAnimeDetail(getActivity(), collection.getTitle(), collection.getUrl());
                }
                break;
            case R.id.iv_more:
                showMenu(position);
                break;
        }
    }

    /**
     * 列表长点击事件
     */
    private boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        showMenu(position);
        // Returning true consumes the long press.
        return true;
    }

    private void onMenuItemSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        // Matches on label text, not on `which`, because the same index means a different action
        // for each type. For a type 0 item, index 0 is "标记为 想看" and maps to type 1. For a type 1
        // item, index 0 is "标记为 在看" and maps to type 0.
        String content = text.toString();
        if (content.contains("想看")) {
            updateType(selectedPosition, 1);
        } else if (content.contains("在看")) {
            updateType(selectedPosition, 0);
        } else if (content.contains("已看完")) {
            updateType(selectedPosition, 2);
        } else if (content.contains("删除")) {
            deleteCollection(selectedPosition);
        }
    }

    /**
     * 创建带搜索参数的实例
     *
     * @param keyword 搜索关键字
     * @param isComic 是否为漫画
     * @return 新的实例
     */
    public static CollectionSearchFragment newInstance(String keyword, boolean isComic) {
        CollectionSearchFragment fragment = new CollectionSearchFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putBoolean("isComic", isComic);
        fragment.setArguments(args);
        return fragment;
    }

    /*=============================== View ===============================*/

    private void showMenu(int position) {
        // Stored for onMenuItemSelected, which gets only the menu index and label.
        this.selectedPosition = position;
        Collection collection = adapter.getItem(position);
        int type = collection.getType();

        // Each type is offered the other two statuses plus delete, so the item's current status
        // never appears. Type 0 is "在看", type 1 is "想看" and type 2 is "已看完", matching the codes
        // that onMenuItemSelected sends.
        if (type == 0) {
            menuItems = new String[]{"标记为 想看", "标记为 已看完", "删除收藏"};
        } else if (type == 1) {
            menuItems = new String[]{"标记为 在看", "标记为 已看完", "删除收藏"};
        } else if (type == 2) {
            menuItems = new String[]{"标记为 想看", "标记为 在看", "删除收藏"};
        }

        // The item callback is set only when the dialog is built; later calls just swap the
        // labels.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(getContext())
                    .items(menuItems)
                    .itemsCallback(this::onMenuItemSelected)
                    .build();
        } else {
            dialog.setItems(menuItems);
        }
        dialog.show();
    }

    /**
     * 按关键字搜索收藏
     *
     * @param keyword 搜索关键字
     */
    public void loadCollections(String keyword) {
        refreshLayout.setRefreshing(true);
        UseCase.get(UserService.class)
                .searchCollections(keyword, isComic)
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<List<Collection>>() {
                    @Override
                    public void doError(Throwable e, int code) {
                        super.doError(e, code);
                        // The response can arrive after the view has been unbound, leaving this
                        // field null; in that case there is nothing to update.
                        SwipeRefreshLayout refreshLayout = CollectionSearchFragment.this.refreshLayout;
                        if (refreshLayout == null) {
                            return;
                        }
                        refreshLayout.setRefreshing(false);
                        // Only code 0 shows a toast here; other codes get only what super.doError
                        // does.
                        if (code == 0) {
                            ToastComponent.showError("数据获取失败，请稍后重试！");
                        }
                    }

                    @Override
                    public void onNext(List<Collection> collections) {
                        if (CollectionSearchFragment.this.refreshLayout == null) {
                            return;
                        }
                        // An empty or null result still reaches setNewData, so the list is cleared
                        // after the "nothing found" toast.
                        if (EmptyUtil.isEmpty(collections)) {
                            ToastComponent.showInfo("没有搜索到~");
                        }
                        refreshLayout.setRefreshing(false);
                        adapter.setNewData(collections);
                    }
                });

    }

    /**
     * 设置下拉刷新颜色
     */
    public void applyRefreshColors() {
        SwipeRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout == null) {
            return;
        }
        // Uses the toolbar colour from the theme cache for the spinner and a theme attribute for
        // its background.
        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
    }

    /**
     * 删除单个收藏
     */
    public void deleteCollection(int position) {
        Collection collection = adapter.getItem(position);
        // getItem gives null for a position outside the current data, and then nothing is sent.
        if (collection == null) return;
        refreshLayout.setRefreshing(true);

        UseCase.get(UserService.class)
                .deleteCollect(collection.getUrl(), UIHelper.isSupportedUrl(collection.getUrl()))
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void doError(Throwable e, int code) {
                        super.doError(e, code);
                        refreshLayout.setRefreshing(false);
                        if (code == 0) {
                            ToastComponent.showError("操作失败，请稍后重试！");
                        }
                    }

                    @Override
                    public void onNext(BaseResp baseResp) {
                        refreshLayout.setRefreshing(false);
                        // Removes the deleted item wherever it now stands in the list, if still present.
                        adapter.remove(collection);
                    }
                });
    }

    /**
     * 更新单个收藏状态：观看中、想看、已看完
     */
    public void updateType(int position, int type) {
        Collection collection = adapter.getItem(position);
        if (collection == null) return;
        // The type is changed locally before the request, and doError puts previousType back, so a
        // failed call leaves the item as it was.
        int previousType = collection.getType();
        collection.setType(type);
        refreshLayout.setRefreshing(true);
        UseCase.get(UserService.class).updateCollect(collection.getUrl(), type, isComic)
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void doError(Throwable e, int code) {
                        super.doError(e, code);
                        collection.setType(previousType);
                        refreshLayout.setRefreshing(false);
                        if (code == 0) {
                            ToastComponent.showError("操作失败，请稍后重试！");
                        }
                    }

                    @Override
                    public void onNext(BaseResp baseResp) {
                        refreshLayout.setRefreshing(false);
                        // On success, the changed collection is posted on the main-thread tag that
                        // switchDataSource subscribes to.
                        EventBus.getDefault().post(collection, "UPDATE_COLLECTION_TYPE");
                    }
                });
    }

    /*=============================== EventBus ===============================*/

    @Subscriber(mode = ThreadMode.MAIN, tag = "UPDATE_COLLECTION_TYPE")
    public void switchDataSource(Collection collection) {
    }

    @Override
    public void loadData() {
        // Needs the views bound, because refreshLayout is used without a null check.
        refreshLayout.setRefreshing(true);
        // Relies on the arguments set by newInstance. A pull-to-refresh comes through here too and
        // reads the same keyword and flag again.
        keyword = getArguments().getString("keyword");
        isComic = getArguments().getBoolean("isComic");
        loadCollections(keyword);
    }

}
