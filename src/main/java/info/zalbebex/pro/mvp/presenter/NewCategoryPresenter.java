package info.zalbebex.pro.mvp.presenter;

import android.widget.TextView;

import info.zalbebex.pro.mvp.contract.NewCategoryContract;
import info.zalbebex.pro.ui.adapter.AnimeListAdapter;

/**
 * page counts the pages already shown: 0 means the next result replaces the list, and higher
 * values append. The static accessors expose private fields to NewCategoryPresenter$1.
 */
public class NewCategoryPresenter extends BasePresenter<NewCategoryContract.View> {

    AnimeListAdapter adapter;

    private int page;
    private String category;
    private TextView footerView;

    static String getCategory(NewCategoryPresenter presenter) {
        return presenter.category;
    }

    static int getPage(NewCategoryPresenter presenter) {
        return presenter.page;
    }

    static TextView getFooterView(NewCategoryPresenter presenter) {
        return presenter.footerView;
    }

    static void setPage(NewCategoryPresenter presenter, int page) {
        presenter.page = page;
    }

    static void setFooterView(NewCategoryPresenter presenter, TextView footerView) {
        presenter.footerView = footerView;
    }

}
