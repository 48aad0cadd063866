package info.zalbebex.pro.mvp.presenter;

import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.Collection;

/**
 * Load-more observer. It appends to the list adapter only, never the grid, and tells the load-more
 * module whether more pages remain.
 */
class CollectionPresenter$2 extends BaseObserve<BasePagingResult<Collection>> {

    CollectionPresenter presenter;

    @Override
    public void doError(Throwable e, int code) {
        super.doError(e, code);
        presenter.listAdapter.getLoadMoreModule().loadMoreFail();
    }

    @Override
    public void onNext(BasePagingResult<Collection> data) {
        presenter.listAdapter.addData(data.getResults());
        if (data.hasMore())
            presenter.listAdapter.getLoadMoreModule().loadMoreComplete();
        else
            presenter.listAdapter.getLoadMoreModule().loadMoreEnd();
    }

}
