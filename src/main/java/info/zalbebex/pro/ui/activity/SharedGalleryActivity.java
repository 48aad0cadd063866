/*
 * Shows another user's shared gallery as a nickname, a round avatar and a three-column grid of
 * collections. The gallery is found by a share code passed in the launching intent. initViews
 * reads the intent extras and wires the toolbar, grid, item clicks and pull-to-refresh.
 * afterCreate then fetches the gallery from UserService and fills the views. A swipe refresh runs
 * afterCreate again, so the first load and every reload take the same path, and tapping a grid
 * item opens that collection's detail page.
 */
package info.zalbebex.pro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.Collection;
import info.zalbebex.pro.mvp.model.entity.SharedGalleryResponse;
import info.zalbebex.pro.ui.adapter.CollectionGridAdapter;
import info.zalbebex.pro.util.UIHelper;

public class SharedGalleryActivity extends DiBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Read from the "shareCode" extra; when it is null, afterCreate makes no request.
     */
    private String shareCode;
    /**
     * Read from the "isComics" extra, default false, and sent with the share code in the gallery
     * request.
     */
    private boolean comics = false;
    /**
     * Starts with no data; setList replaces its contents on each successful load.
     */
    CollectionGridAdapter collectionAdapter = new CollectionGridAdapter(null);

    @Override
    protected int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_shared_gallery;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        shareCode = getIntent().getStringExtra("shareCode");
        comics = getIntent().getBooleanExtra("isComics", false);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("漫友展馆");
        toolbar.setNavigationOnClickListener(this::onBackClick);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(collectionAdapter);
        collectionAdapter.setOnItemClickListener(this::onCollectionClick);
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    @Override
    protected void afterCreate() {
        // With no share code there is nothing to request, so any refresh spinner is stopped.
        if (shareCode == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);

        // bindToLifecycle drops the response if the activity is gone before it arrives.
        UseCase.get(UserService.class)
                .getSharedGallery(shareCode, comics)
                .compose(this.bindToLifecycle())
                .subscribe(new BaseObserve<SharedGalleryResponse>() {
                    @Override
                    public void doError(Throwable e, int i) {
                        super.doError(e, i);
                        // Stops the spinner on failure so a later pull can start a new refresh.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(SharedGalleryResponse response) {
                        // Unbind sets the view fields to null, so a response that arrives late
                        // returns here without touching any view.
                        if (SharedGalleryActivity.this.tvNickname == null) {
                            return;
                        }
                        refreshLayout.setRefreshing(false);
                        tvNickname.setText(response.getNickname());
                        Glide.with(getApplicationContext())
                                .load(response.getCover())
                                .placeholder(R.drawable.logo)
                                .circleCrop()
                                .into(ivAvatar);
                        // Replaces the whole list, so a refresh never appends duplicates.
                        collectionAdapter.setList(response.getCollections());
                    }
                });

    }

    private void onRefresh() {
        afterCreate();
    }

    private void onCollectionClick(BaseQuickAdapter adapter, View view, int position) {
        // The cast assumes the adapter holds Collection items; a null item, such as one at a stale
        // position, is ignored.
        Collection item = (Collection) adapter.getItem(position);
        if (item == null) return;
        UIHelper.openAnimeDetail(this, item.getTitle(), item.getUrl());
    }

    private void onBackClick(View view) {
        finish();
    }

}
