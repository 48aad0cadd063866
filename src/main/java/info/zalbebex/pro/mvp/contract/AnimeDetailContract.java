/*
 * Declares what the anime detail screen must do beyond IView: render the detail, a play error, the
 * loading-more state, the favorite flag, a native ad and an empty state, and expose its
 * DiBaseActivity.
 */
package info.zalbebex.pro.mvp.contract;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;

public interface AnimeDetailContract {

    interface View extends IView {
        DiBaseActivity getActivity();

        void showDetail(AnimeDetail detail);

        void showPlayError();

        void setLoadingMore(boolean loading);

        void setFavorite(boolean favorite);

        void showAd(NativeUnifiedADData adData);

        void showEmpty();
    }
}
