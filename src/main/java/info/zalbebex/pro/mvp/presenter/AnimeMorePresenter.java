/*
 * Loads a paged anime list for the intent's "link" extra into the shared adapter. loadFirstPage
 * resets the counter to 1 and replaces the data, while loadNextPage appends the following page;
 * the counter advances only on success.
 */
package info.zalbebex.pro.mvp.presenter;

import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.contract.AnimeMoreContract;
import info.zalbebex.pro.mvp.model.AnimeMoreModel;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.ui.adapter.AnimeListAdapter;
import info.zalbebex.pro.util.ToastComponent;

public class AnimeMorePresenter extends BasePresenter<AnimeMoreContract.View> {
    /**
     * Next page to request. After the first page succeeds it is 2, and a failed load leaves it
     * unchanged, so the same page is asked for again.
     */
    int page = 1;
    AnimeMoreModel model = new AnimeMoreModel();
    AnimeListAdapter adapter;
    private String link;

    public AnimeMorePresenter(AnimeMoreContract.View view, AnimeListAdapter adapter) {
        super(view);
        link = this.view.getActivity().getIntent().getStringExtra("link");
        this.adapter = adapter;
    }

    public void loadFirstPage() {
        page = 1;
        view.showLoading();
        model.loadAnimeList(link, page).compose(bindLifecycle()).subscribe(new BaseObserve<BasePagingResult<Anime>>() {
            @Override
            public void onNext(BasePagingResult<Anime> animeBasePagingResult) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                adapter.setNewData(animeBasePagingResult.getResults());
                // With no more results, the load-more footer is ended at once.
                if (!animeBasePagingResult.hasMore()) {
                    adapter.getLoadMoreModule().loadMoreEnd();
                }
                page++;
            }

            @Override
            public void doError(Throwable e, int code) {
                super.doError(e, code);
                ToastComponent.showError("数据获取失败，请稍后重试！");
            }

            @Override
            public void onError(Throwable e) {
                // Loading is hidden on any error before the base handling.
                if (view != null) {
                    view.hideLoading();
                }
                super.onError(e);
            }
        });
    }

    public void loadNextPage() {
        model.loadAnimeList(link, page).compose(bindLifecycle()).subscribe(new BaseObserve<BasePagingResult<Anime>>() {
            @Override
            public void onNext(BasePagingResult<Anime> animeBasePagingResult) {
                adapter.addData(animeBasePagingResult.getResults());
                // hasMore decides between readying load-more for the next scroll and ending it.
                if (animeBasePagingResult.hasMore()) {
                    adapter.getLoadMoreModule().loadMoreComplete();
                } else {
                    adapter.getLoadMoreModule().loadMoreEnd();
                }
                page++;
            }

            @Override
            public void doError(Throwable e, int code) {
                super.doError(e, code);
                // The footer shows the failure so the user can retry the same page.
                adapter.getLoadMoreModule().loadMoreFail();
            }
        });
    }

}
