/*
 * Search screen contract: it receives results as an AnimeDetail, an empty state or the page count,
 * and exposes its Activity.
 */
package info.zalbebex.pro.mvp.contract;

import android.app.Activity;

import info.zalbebex.pro.mvp.model.entity.AnimeDetail;

public interface SearchContract {

    interface View extends IView {
        void showSearchResult(AnimeDetail detail);

        void showSearchEmpty();

        void showPageCount(int pageCount);

        Activity getActivity();
    }
}
