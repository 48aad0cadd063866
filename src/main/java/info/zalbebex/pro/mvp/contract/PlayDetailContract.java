/*
 * Play-detail contract whose View and Model interfaces are empty and only extend IView and IModel.
 */
package info.zalbebex.pro.mvp.contract;

import info.zalbebex.pro.mvp.model.IModel;

public interface PlayDetailContract {
    interface View extends IView {
    }

    interface Model extends IModel {
    }
}
