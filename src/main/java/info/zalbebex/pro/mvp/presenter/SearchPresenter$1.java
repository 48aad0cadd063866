package info.zalbebex.pro.mvp.presenter;

import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.contract.IView;
import info.zalbebex.pro.mvp.contract.SearchContract;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;

/**
 * presenter must be set before the response arrives, because both callbacks read presenter.view.
 * showSearchEmpty runs on every outcome.
 */
class SearchPresenter$1 extends BaseObserve<AnimeDetail> {
    SearchPresenter presenter;
    @Override
    public void doError(Throwable throwable, int i) {
        super.doError(throwable, i);
        IView view = presenter.view;
        if (view == null) {
            return;
        }
        ((SearchContract.View) view).showSearchEmpty();
        // The generic failure toast appears only for code 0.
        if (i == 0) {
            presenter.view.showToast("数据获取失败，请稍后重试！");
        }
    }

    @Override
    public void onNext(AnimeDetail searchResult) {
        IView view = presenter.view;
        if (view == null) {
            return;
        }
        ((SearchContract.View) view).showSearchEmpty();
        presenter.view.showSearchResult(searchResult);
    }
}
