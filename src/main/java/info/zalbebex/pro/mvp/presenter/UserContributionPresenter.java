/*
 * Loads user contributions and flattens them into one adapter list: each module's title row
 * followed by that module's items, with banners passed to the view. handleResult runs in doOnNext,
 * so items is filled before the subscriber's onNext hands it to the adapter. ON_START loads only
 * while items is empty, and ON_PAUSE hides loading.
 */
package info.zalbebex.pro.mvp.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.contract.UserContributionContract;
import info.zalbebex.pro.mvp.model.UserContributionModel;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.model.entity.ContributionModuleTitle;
import info.zalbebex.pro.mvp.model.entity.UserContributionResult;
import info.zalbebex.pro.ui.adapter.UserContributionAdapter;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ToastComponent;

import java.util.List;

public class UserContributionPresenter extends BasePresenter<UserContributionContract.View> {

    UserContributionModel model;
    UserContributionAdapter adapter;
    List<MultiItemEntity> items;
    public List<ContributionModuleTitle> titles;

    /**
     * Runs inside doOnNext, ahead of the subscriber, so the lists are ready when onNext runs.
     */
    private void handleResult(UserContributionResult result) throws Throwable {
        buildItems(result.getModules());
    }

    /**
     * Both lists are cleared first so a reload does not duplicate rows; titles keeps the title
     * rows alone. setLeft alternates within each module: index 0 is left, 1 right, 2 left.
     */
    private void buildItems(List<UserContributionResult.Module> modules) {
        items.clear();
        titles.clear();
        for (UserContributionResult.Module one : modules) {
            ContributionModuleTitle title = new ContributionModuleTitle();
            title.setTitle(one.getName());
            title.setLink(one.getLink());
            titles.add(title);
            items.add(title);
            for (int i = 0; i < one.getItems().size(); i++) {
                Anime anime = one.getItems().get(i);
                anime.setLeft(i % 2 == 0);
                items.add(anime);
            }
        }
    }

    public void loadContributions() {
        model.loadContributions()
                .doOnNext(result -> handleResult(result))
                .compose(bindLifecycle()).subscribe(new BaseObserve<UserContributionResult>() {
            @Override
            public void onNext(UserContributionResult userContributionResult) {
                view.hideLoading();
                view.showBanners(userContributionResult.getBanners());
                adapter.setNewData(items);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.hideLoading();
                // The error text comes from the view's activity resources, so this needs a live
                // view.
                ToastComponent.showError(view.getActivity().getString(R.string.request_error));
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void hideLoading() {
        view.hideLoading();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onActivityCreate() {
        // A screen that has already loaded keeps its list when it is started again.
        if (EmptyUtil.isNotEmpty(items)) {
            return;
        }
        view.showLoading();
        loadContributions();
    }

}
