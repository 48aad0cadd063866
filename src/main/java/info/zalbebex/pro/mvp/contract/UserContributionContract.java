/*
 * Contribution screen contract: on top of IView's methods, it shows a list of banners and exposes
 * its Activity.
 */
package info.zalbebex.pro.mvp.contract;

import android.app.Activity;

import info.zalbebex.pro.mvp.model.entity.Banner;

import java.util.List;

public interface UserContributionContract {

    interface View extends IView {
        Activity getActivity();

        void showBanners(List<Banner> banners);
    }
}
