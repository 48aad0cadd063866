/*
 * Screen contract for the more-anime list: IView's basic calls plus access to the hosting
 * Activity.
 */
package info.zalbebex.pro.mvp.contract;

import android.app.Activity;

public interface AnimeMoreContract {

    interface View extends IView {
        Activity getActivity();
    }
}
