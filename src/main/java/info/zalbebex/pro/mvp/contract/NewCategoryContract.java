/*
 * Category screen contract: IView's basic calls plus access to the hosting Activity.
 */
package info.zalbebex.pro.mvp.contract;

import android.app.Activity;

public interface NewCategoryContract {
    interface View extends IView {
        Activity getActivity();
    }
}
