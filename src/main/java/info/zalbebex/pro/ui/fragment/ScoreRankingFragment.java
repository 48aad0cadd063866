/*
 * Shows one of three score rankings, chosen by the "type" argument, in a list with a footer that
 * displays a total. onLazyInit sets up the list, refresh colors, pull-to-refresh and the footer.
 * lazyLoad picks the matching ScoreRankingService call and, once the result arrives, fills the
 * footer and the list. loadData turns the spinner on and then calls lazyLoad, while
 * pull-to-refresh calls lazyLoad directly, the swipe having already shown the spinner. The views
 * come from the ButterKnife binding and are nulled on unbind, so callbacks check refreshLayout
 * first.
 */
package info.zalbebex.pro.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.privenix.core.base.BaseLazyFragment;
import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.ScoreRankingService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.ScoreRankingResult;
import info.zalbebex.pro.ui.adapter.ScoreRankingAdapter;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.network.MyRetryWithDelay;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

public class ScoreRankingFragment extends BaseLazyFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * Created in onLazyInit with no data.
     */
    ScoreRankingAdapter adapter;
    /**
     * Footer built in code in onLazyInit; lazyLoad's callback sets its text or hides it, so it
     * must exist before a result arrives.
     */
    TextView tv_total_signer;

    /**
     * Goes to lazyLoad, not loadData, so it does not set the spinner itself.
     */
    protected void refreshData() {
        lazyLoad();
    }


    @Override
    protected void initViews(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_default;
    }

    @Override
    public void onLazyInit(@Nullable Bundle savedInstanceState) {
        // Same refresh colors that RankingFragment.applyRefreshColors sets.
        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ScoreRankingAdapter(null);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::refreshData);
        tv_total_signer = new TextView(getContext());
        tv_total_signer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        tv_total_signer.setTextColor(com.privenix.core.utils.ResUtil.getColor(R.color.text_highlight));
        tv_total_signer.setTextSize(13);
        tv_total_signer.setPadding(SizeUtils.dp2px(15f), SizeUtils.dp2px(10f), SizeUtils.dp2px(15f), SizeUtils.dp2px(10f));
        tv_total_signer.setGravity(Gravity.CENTER);
        // Added once here; later loads only change its text and visibility, so footers do not pile
        // up.
        adapter.addFooterView(tv_total_signer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void loadData() {
        refreshLayout.setRefreshing(true);
        lazyLoad();
    }

    @Override
    public void lazyLoad() {
        // getArguments() must not be null. Any type other than "SIGN" or "SCORE", including a
        // missing one, falls back to the play ranking.
        String type = getArguments().getString("type");
        Observable resultObservable;
        if ("SIGN".equals(type)) {
            resultObservable =
                    UseCase.get(ScoreRankingService.class)
                            .getSignRanking();
        } else if ("SCORE".equals(type)) {
            resultObservable =
                    UseCase.get(ScoreRankingService.class)
                            .getScoreRanking();
        } else {
            resultObservable =
                    UseCase.get(ScoreRankingService.class)
                            .getPlayRanking();
        }
        // Times out after 6 seconds, retries through MyRetryWithDelay with arguments in
        // milliseconds, and is composed with bindToLifecycle.
        resultObservable.timeout(6, TimeUnit.SECONDS)
                .retryWhen(new MyRetryWithDelay(1, 100, TimeUnit.MILLISECONDS))
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<ScoreRankingResult>() {
                    @Override
                    public void onNext(ScoreRankingResult scoreRankingResult) {
                        if (refreshLayout == null) {
                            return;
                        }
                        refreshLayout.setRefreshing(false);
                        // An empty total hides the footer; otherwise the total is shown as
                        // received.
                        if (EmptyUtil.isEmpty(scoreRankingResult.getTotal())) {
                            tv_total_signer.setVisibility(View.GONE);
                        } else {
                            tv_total_signer.setVisibility(View.VISIBLE);
                            tv_total_signer.setText(scoreRankingResult.getTotal());
                        }
                        // An empty result list only shows a warning toast and leaves the current
                        // list untouched; a non-empty one replaces it through setList.
                        if (EmptyUtil.isEmpty(scoreRankingResult.getResults())) {
                            ToastComponent.showWarn("别拉啦~ 啥都木有~");
                        } else {
                            adapter.setList(scoreRankingResult.getResults());
                        }
                    }

                    @Override
                    public void doError(Throwable t, int code) {
                        super.doError(t, code);
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Only code 0 gets the failure toast here; other codes get only what
                        // super.doError does.
                        if (code == 0) {
                            ToastComponent.showError("数据拉取失败，请稍后重试!");
                        }
                    }
                });
    }
}
