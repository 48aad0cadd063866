/*
 * Shows a paged anime category in an adapter with load-more. PageObserver handles each page,
 * replacing the list on the first page and appending after it, and advances page after each page
 * it delivers. When a first page has exactly 39 items, it adds a footer whose tap shows a
 * membership warning and opens the pay page. The footer TextView is created once and kept in
 * footerView for reuse.
 */
package info.zalbebex.pro.mvp.presenter;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.contract.NewCategoryContract;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.ui.adapter.AnimeListAdapter;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;

/**
 * page counts the pages already shown: 0 means the next result replaces the list, and higher
 * values append.
 */
public class NewCategoryPresenter extends BasePresenter<NewCategoryContract.View> {

    AnimeListAdapter adapter;

    private int page;
    private String category;
    /**
     * Built lazily by PageObserver and reused later; it is added only when the adapter has no
     * footer yet.
     */
    private TextView footerView;

    private static class PageObserver extends BaseObserve<BasePagingResult<Anime>> {

        NewCategoryPresenter presenter;

        @Override
        public void onNext(BasePagingResult<Anime> result) {
            // Returning here skips the increment at the end, so a detached view leaves page
            // unchanged.
            if (presenter.view == null) return;
            // 处理数据绑定
            if (presenter.page == 0) {
                presenter.view.hideLoading();
                presenter.adapter.setNewData(result.getResults());
                // A getPage() of -1 suppresses the empty-result toast.
                if (EmptyUtil.isEmpty(result.getResults()) && result.getPage() != -1) {
                    ToastComponent.showInfo("什么都没有, 换个分类看看吧!");
                }

                if (!result.hasMore()) {
                    presenter.adapter.getLoadMoreModule().loadMoreEnd();
                }

                // Needs non-null results and a non-null category, since both are dereferenced; the
                // footer count check keeps a second footer from being added.
                if (result.getResults().size() == 39 && presenter.adapter.getFooterLayoutCount() == 0) {
                    TextView footerView = presenter.footerView;
                    if (footerView == null) {
                        footerView = new TextView(presenter.view.getActivity());
                        presenter.footerView = footerView;
                        footerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                        footerView.setText(presenter.category.equals("后宫") ? "点击查看剩余300+后宫动漫" : "点击查看剩余300+无修动漫");
                        footerView.setTextColor(ResUtil.getColor(R.color.text_hint));
                        footerView.setGravity(Gravity.CENTER);
                        footerView.setPadding(0, SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));
                        footerView.setOnClickListener(this::showMembershipTip);
                    } else {
                        // A reused footer only gets its text refreshed, since category may differ
                        // from when it was built.
                        footerView.setText(presenter.category.equals("后宫") ? "点击查看剩余300+后宫动漫" : "点击查看剩余300+无修动漫");
                    }
                    presenter.adapter.addFooterView(footerView);
                }
            } else {
                presenter.adapter.addData(result.getResults());

                if (result.hasMore())
                    presenter.adapter.getLoadMoreModule().loadMoreComplete();
                else
                    presenter.adapter.getLoadMoreModule().loadMoreEnd();
            }
            presenter.view.hideLoading();
            // page grows by one for each delivered page, so every result after the first takes the
            // append branch.
            presenter.page = presenter.page + 1;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            if (presenter.view == null) return;
            // Failure leaves page as it is: a first-page error only hides loading, and a later one
            // marks load-more as failed.
            if (presenter.page == 0)
                presenter.view.hideLoading();
            else {
                presenter.adapter.getLoadMoreModule().loadMoreFail();
            }
        }

        private void showMembershipTip(View view) {
            // Uses contains, unlike the footer text's equals check, to pick one of two warnings.
            if (presenter.category.contains("无修"))
                ToastComponent.showWarn("抱歉, 该功能暂为永久会员专属, 请激活永久会员后使用!");
            else
                ToastComponent.showWarn("抱歉, 该功能暂为会员功能, 请激活后使用!");
            // The pay page opens after either warning, using the tapped view's context.
            UIHelper.openPayPage(view.getContext());
        }

    }
}
