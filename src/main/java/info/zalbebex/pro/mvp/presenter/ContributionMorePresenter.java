package info.zalbebex.pro.mvp.presenter;

import info.zalbebex.pro.mvp.contract.ContributionMoreContract;
import info.zalbebex.pro.ui.adapter.ContributionMoreAdapter;

/**
 * Holds the adapter that ContributionMorePresenter$1 fills.
 */
public class ContributionMorePresenter extends BasePresenter<ContributionMoreContract.View> {

    ContributionMoreAdapter adapter;

}
