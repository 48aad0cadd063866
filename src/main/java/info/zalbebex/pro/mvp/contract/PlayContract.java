/*
 * Play screen contract: on top of IView's methods, it renders a fetched PlayDetail or a play
 * error.
 */
package info.zalbebex.pro.mvp.contract;

import info.zalbebex.pro.mvp.model.entity.PlayDetail;

public interface PlayContract {

    interface View extends IView {
        void showPlayDetail(PlayDetail detail);

        void showPlayError();
    }
}
