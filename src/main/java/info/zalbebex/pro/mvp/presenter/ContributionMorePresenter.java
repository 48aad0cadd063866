/*
 * Loads an Anime list into one adapter through ListObserver, which hides the view's loading state
 * on both success and failure.
 */
package info.zalbebex.pro.mvp.presenter;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.contract.ContributionMoreContract;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.ui.adapter.ContributionMoreAdapter;
import info.zalbebex.pro.util.ToastComponent;

import java.util.List;

/**
 * Holds the adapter that ListObserver fills.
 */
public class ContributionMorePresenter extends BasePresenter<ContributionMoreContract.View> {

    ContributionMoreAdapter adapter;

    /**
     * Static, so it reaches the view and adapter only through presenter, which must be set before
     * events arrive. Success replaces the adapter's data, and failure shows the request_error
     * string.
     */
    private static class ListObserver extends BaseObserve<List<Anime>> {
        ContributionMorePresenter presenter;

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            presenter.view.hideLoading();
            ToastComponent.showError(presenter.view.getActivity().getString(R.string.request_error));
        }

        @Override
        public void onNext(List<Anime> animes) {
            presenter.view.hideLoading();
            presenter.adapter.setNewData(animes);
        }
    }
}
