/*
 * Shows a ranking list for the ranking type passed in the fragment arguments under "type".
 * onLazyInit sets up the list, adapter, click handler, pull-to-refresh and a scroll listener.
 * loadData, also reached through pull-to-refresh, fetches rankings from AnimeService, repackages
 * them in wrapRankings and swaps them into the adapter. loadData's callback uses the adapter built
 * in onLazyInit, so onLazyInit must run first. The views come from the ButterKnife binding and are
 * nulled on unbind, so the asynchronous callbacks check refreshLayout before touching views.
 */
package info.zalbebex.pro.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.privenix.core.base.BaseLazyFragment;
import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.AnimeService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.Ranking;
import info.zalbebex.pro.ui.adapter.RankingAdapter;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.network.MyRetryWithDelay;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RankingFragment extends BaseLazyFragment {

    /**
     * Set by RankingFragment_ViewBinding and set back to null in its unbind, as is refreshLayout
     * below.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * Created in onLazyInit with no data and the same "type" argument; null until then.
     */
    RankingAdapter adapter;


    // Copies the rankings into a list usable as multi-item entities.
    private static ObservableSource wrapRankings(List list) throws Throwable {
        List entities = new ArrayList();
        for (Object o : list) {
            Ranking ranking = (Ranking) o;
            entities.add(ranking);
        }
        return Observable.just(entities);
    }

    /**
     * Pull-to-refresh target; it goes through loadData, which also turns the spinner on.
     */
    protected void refreshData() {
        loadData();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicks whose item is null or is not a Ranking do nothing; a Ranking opens its detail
        // page by title and URL.
        if (adapter.getItem(position) == null) {
            return;
        }
        if (adapter.getItem(position) instanceof Ranking) {
            Ranking ranking = (Ranking) adapter.getItem(position);
            UIHelper.openAnimeDetail(getActivity(), ranking.getTitle(), ranking.getUrl());
        }
    }

    public void applyRefreshColors() {
        // Returns early when the views are not bound, either before binding or after unbind.
        if(refreshLayout==null){
            return;
        }
        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_default;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onLazyInit(@Nullable Bundle savedInstanceState) {
        // Needs non-null arguments, or getArguments().getString throws NullPointerException.
        applyRefreshColors();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RankingAdapter(null, getArguments().getString("type"));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::refreshData);
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> onItemClick(baseQuickAdapter, view, i));
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Pauses Glide image requests while the list is dragged or settling and resumes them once it
     * is idle, so images load only when scrolling stops.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // getActivity is null once detached and Glide.with rejects a destroyed activity, so
            // state changes are ignored then.
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Glide.with(getActivity()).resumeRequests();
            } else {
                Glide.with(getActivity()).pauseRequests();
            }
        }
    };


    @Override
    public void loadData() {
        // Turns the spinner on without a null check, so this needs bound views; onNext or doError
        // turns it off again.
        refreshLayout.setRefreshing(true);
        // Fetches the rankings for the "type" argument, times out after 5 seconds, retries through
        // MyRetryWithDelay and is composed with bindToLifecycle before results reach the observer.
        UseCase.get(AnimeService.class)
                .fetchRanking(getArguments().getString("type"))
                .flatMap(RankingFragment::wrapRankings)
                .timeout(5, TimeUnit.SECONDS)
                .retryWhen(new MyRetryWithDelay(1, 1))
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<List<MultiItemEntity>>() {
                    @Override
                    public void onNext(List<MultiItemEntity> multiItemEntities) {
                        // The views may have been unbound by the time the response arrives;
                        // nothing is updated then.
                        if (refreshLayout == null) {
                            return;
                        }
                        refreshLayout.setRefreshing(false);
                        // Replaces the whole list rather than appending to it.
                        adapter.setNewData(multiItemEntities);
                        // A footer is added only when at most 30 items came back and none is
                        // attached yet, so repeated refreshes never stack footers. For example, 10
                        // items with no footer adds one, while 40 items with a footer attached
                        // removes it.
                        if (multiItemEntities.size() <= 30 && adapter.getFooterLayoutCount() == 0) {
                            TextView textView = new TextView(getContext());
                            textView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                            textView.setText("继续查看剩余200+热番");
                            textView.setTextColor(ResUtil.getColor(R.color.text_hint));
                            textView.setGravity(Gravity.CENTER);
                            textView.setPadding(0, SizeUtils.dp2px(10f), 0, SizeUtils.dp2px(10f));
                            // Tapping the footer shows a warning toast and opens the pay page.
                            textView.setOnClickListener(v -> {
                                ToastComponent.showWarn("抱歉, 该功能暂为会员功能, 请激活后使用!");
                                UIHelper.openPayPage(v.getContext());
                            });
                            adapter.addFooterView(textView);
                        } else if (multiItemEntities.size() > 20 && adapter.getFooterLayoutCount() > 0) {
                            adapter.removeAllFooterView();
                        }

                    }


                    @Override
                    public void doError(Throwable t, int code) {
                        super.doError(t, code);
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Only code 0 gets the generic failure toast here; any other code gets
                        // only what super.doError does.
                        if (code == 0) {
                            ToastComponent.showError("操作失败，请稍后重试!");
                        }
                    }

                });
    }
}
