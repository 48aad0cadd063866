/*
 * Reacts to the app-config flag by loading the feed ad into container for presenter; both fields
 * must be set before subscribing.
 */
package info.zalbebex.pro.mvp.presenter;

import android.view.ViewGroup;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.util.CsjUtils;

import kotlin.Unit;

class FeedAdObserver
            extends BaseObserve<Boolean> {
        ViewGroup container;
        AnimeDetailPresenter presenter;

        @Override
        public void onNext(Boolean status) {
            if (presenter.view.getActivity() == null) {
                return;
            }
            if (status == true) {
                // The callback receiving adSlot loads the presenter's native ad into the same
                // container, and the one receiving the ad stores it in presenter.feedAd so
                // release() can destroy it.
                CsjUtils.loadFeedAd(presenter.view.getActivity(), Constants.appIdFour, container, (adSlot -> {
                    presenter.loadNativeAd(container);
                    return Unit.INSTANCE;
                }), (ad -> {
                    presenter.feedAd = ad;
                    return Unit.INSTANCE;
                }));
            }

        }
    }
