/*
 * Screen contract for collections: it shows a page of results or an empty state, signals that a
 * refresh is done, and exposes its Activity.
 */
package info.zalbebex.pro.mvp.contract;

import android.app.Activity;

import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.Collection;

public interface CollectionContract {

    interface View extends IView {
        void showCollections(BasePagingResult<Collection> result);

        void showCollectionEmpty();

        void refreshComplete();

        Activity getActivity();
    }

}
