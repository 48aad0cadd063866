/*
 * Drives a screen that shows either history or collections, choosing between two sets of model
 * requests by historyType, and puts results into a list or a grid adapter according to
 * useListLayout. Clearing, single removal and loading update the adapter only after the server
 * replies. loadMore pages through history in the list adapter, using the oldest createTime already
 * loaded as the cursor. useListLayout is read from SettingCache at construction and written back
 * by setUseListLayout, so the layout choice outlives the screen.
 */
package info.zalbebex.pro.mvp.presenter;

import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.contract.CollectionContract;
import info.zalbebex.pro.mvp.model.CollectionModel;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.Collection;
import info.zalbebex.pro.ui.activity.HistoryActivity;
import info.zalbebex.pro.ui.adapter.CollectionGridAdapter;
import info.zalbebex.pro.ui.adapter.HistoryAdapter;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.cache.SettingCache;

import io.reactivex.rxjava3.core.Observable;

import java.util.Comparator;
import java.util.List;

public class CollectionPresenter extends BasePresenter<CollectionContract.View> {

    /**
     * clearCollection, removeItem and loadCollections compare this with
     * HistoryActivity.HISTORY_KEY; any other value selects the collection requests.
     */
    String historyType = HistoryActivity.HISTORY_KEY;
    boolean isComic = false;
    /**
     * Selects which adapter each callback reads and writes; changing it does not move data between
     * the two adapters.
     */
    boolean useListLayout = true;

    CollectionModel model = new CollectionModel();

    HistoryAdapter listAdapter;
    CollectionGridAdapter gridAdapter;

    public CollectionPresenter(CollectionContract.View view, HistoryAdapter listAdapter, CollectionGridAdapter gridAdapter) {
        super(view);
        this.listAdapter = listAdapter;
        this.gridAdapter = gridAdapter;
        // Comes from the launching Intent and defaults to false when the extra is absent.
        isComic = view.getActivity().getIntent().getBooleanExtra("isComic", false);
        useListLayout = SettingCache.getCollectionLayoutList();
    }

    public void clearCollection() {
        // The empty state is shown before the request is sent; on success the active adapter is
        // emptied as well, while on failure only refreshComplete runs.
        view.showCollectionEmpty();
        Observable<BaseResp> observable;
        if (HistoryActivity.HISTORY_KEY.equals(historyType)) {
            observable = model.loadFavorites(isComic);
        } else {
            observable = model.fetchCollections();
        }
        observable.compose(bindLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void doError(Throwable e, int code) {
                        super.doError(e, code);
                        view.refreshComplete();
                        // Only code 0 gets a toast; other codes get none from this override.
                        if (code == 0) {
                            ToastComponent.showError("操作失败，请稍后重试！");
                        }
                    }

                    @Override
                    public void onNext(BaseResp data) {
                        view.refreshComplete();
                        if (useListLayout)
                            listAdapter.setNewData(null);
                        else
                            gridAdapter.setNewData(null);
                    }
                });
    }

    public void removeItem(int position) {
        Collection collection;
        if (useListLayout)
            collection = listAdapter.getItem(position);
        else
            collection = gridAdapter.getItem(position);

        // A null item ends the call before any view change or request.
        if (collection == null) return;
        view.showCollectionEmpty();
        Observable<BaseResp> observable;
        // A history entry is sent by its latest play URL, a collection entry by its own URL.
        if (HistoryActivity.HISTORY_KEY.equals(historyType)) {
            observable = model.updateCollection(collection.getLatestPlayUrl(), isComic);
        } else {
            observable = model.addCollection(collection.getUrl());
        }
        observable.compose(bindLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void doError(Throwable e, int code) {
                        super.doError(e, code);
                        view.refreshComplete();
                        if (code == 0) {
                            ToastComponent.showError("操作失败，请稍后重试！");
                        }
                    }

                    @Override
                    public void onNext(BaseResp data) {
                        view.refreshComplete();
                        // Removes the item itself, wherever it stands now, since rows may have
                        // shifted before the reply arrived.
                        if (useListLayout)
                            listAdapter.remove(collection);
                        else
                            gridAdapter.remove(collection);
                    }
                });
    }


    public boolean isUseListLayout() {
        return useListLayout;
    }

    public void loadCollections(String keyword) {
        view.showLoading();
        Observable<BasePagingResult<Collection>> observable;
        if (HistoryActivity.HISTORY_KEY.equals(historyType)) {
            // A null cursor asks for the first history page; loadMore passes the oldest loaded
            // createTime instead.
            observable = model.loadCollectionPage(null, isComic);
        } else {
            // In collection mode keyword is a search term; in history mode it is used only below,
            // as the sort key.
            observable = model.searchCollections(keyword);
        }
        observable.compose(bindLifecycle())
                .subscribe(new BaseObserve<BasePagingResult<Collection>>() {
                    @Override
                    public void doError(Throwable e, int code) {
                        super.doError(e, code);
                        if (view == null) return;
                        view.hideLoading();
                        if (code == 0) {
                            ToastComponent.showError("数据获取失败，请稍后重试！");
                        }
                    }

                    @Override
                    public void onNext(BasePagingResult<Collection> data) {
                        if (view == null) return;
                        view.hideLoading();
                        // Sorting happens in place before the data reaches both the view and the
                        // adapter, so both see the same order.
                        if (HistoryActivity.HISTORY_KEY.equals(historyType)) sortHistory(data.getResults(), keyword);
                        view.showCollections(data);
                        if (useListLayout)
                            listAdapter.setNewData(data.getResults());
                        else
                            gridAdapter.setNewData(data.getResults());
                    }
                });
    }

    /** Orders the history as the menu asks: TITLE, TIME (oldest first) or TIME_DESC. */
    private static void sortHistory(List<Collection> list, String sortBy) {
        if (list == null) return;
        // Both keys pass through String.valueOf, so a null becomes "null" and times compare as
        // text, which puts "10" before "9".
        Comparator<Collection> byTime = Comparator.comparing(c -> String.valueOf(c.getCreateTime()));
        // Any sortBy other than "TITLE" or "TIME", including null, gives newest first.
        list.sort("TITLE".equals(sortBy) ? Comparator.comparing(c -> String.valueOf(c.getTitle()))
                : "TIME".equals(sortBy) ? byTime : byTime.reversed());
    }

    /** The next history page: the entries older than the oldest one shown. */
    public void loadMore() {
        String oldest = null;
        // Reads the list adapter whatever the layout. An empty list leaves oldest null, which
        // requests the first page again.
        for (Collection c : listAdapter.getData()) {
            // Uses the same text comparison as sortHistory: for times "7", "12" and "9" the cursor
            // becomes "12".
            if (oldest == null || String.valueOf(c.getCreateTime()).compareTo(oldest) < 0) oldest = c.getCreateTime();
        }
        LoadMoreObserver observer = new LoadMoreObserver();
        // presenter must be set before subscribing, since every callback dereferences it.
        observer.presenter = this;
        model.loadCollectionPage(oldest, isComic).compose(bindLifecycle()).subscribe(observer);
    }

    public void setUseListLayout(boolean useListLayout) {
        this.useListLayout = useListLayout;
        // Persists the choice so that the constructor restores it next time.
        SettingCache.setCollectionLayoutList(useListLayout);
    }

    private static class LoadMoreObserver extends BaseObserve<BasePagingResult<Collection>> {

        CollectionPresenter presenter;

        @Override
        public void doError(Throwable e, int code) {
            super.doError(e, code);
            // Nothing is appended; the load-more module is only marked as failed.
            presenter.listAdapter.getLoadMoreModule().loadMoreFail();
        }

        @Override
        public void onNext(BasePagingResult<Collection> data) {
            presenter.listAdapter.addData(data.getResults());
            // hasMore decides whether load-more stays active or ends.
            if (data.hasMore())
                presenter.listAdapter.getLoadMoreModule().loadMoreComplete();
            else
                presenter.listAdapter.getLoadMoreModule().loadMoreEnd();
        }

    }
}
