/*
 * Screen contract for the contributions list: IView's basic calls plus the hosting Activity.
 */
package info.zalbebex.pro.mvp.contract;

import android.app.Activity;

public interface ContributionMoreContract {

    interface View extends IView {
        Activity getActivity();
    }
}
