/*
 * Lets the user pick a seek-bar thumb icon from a fixed grid, preview it on a SeekBar, and save
 * the choice into PlayerCache. The saved index is read back on start to restore both the preview
 * and the grid selection. Tapping an item only previews it. On save, index 0 is stored directly;
 * any other index is first checked with the server. If that icon is not owned, a dialog offers to
 * buy it, and exchangeThumb posts the purchase, updates the cached user score and then stores the
 * index. selectedThumb carries the chosen index across these asynchronous steps.
 */
package info.zalbebex.pro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.privenix.core.http.cases.base.UseCase;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.ThumbService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.UserInfo;
import info.zalbebex.pro.ui.adapter.SeekBarThumbAdapter;
import info.zalbebex.pro.util.ThumbUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.cache.PlayerCache;
import info.zalbebex.pro.util.cache.UserCache;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改视频进度条图标
 *
 */
public class SeekBarThumbActivity extends DiBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.progress)
    SeekBar progress;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    MaterialDialog thumbDialog;

    /**
     * Positions in this list are the indices stored in PlayerCache and sent to ThumbService.
     * Reordering or inserting entries changes which icon each saved or owned index refers to.
     * Index 0 is the video player library's own default thumb.
     */
    List<Integer> thumbList = new ArrayList<Integer>() {{
        add(com.shuyu.gsyvideoplayer.R.drawable.video_seek_thumb);
        add(R.drawable.icon_seek_thumb1);
        add(R.drawable.icon_seek_thumb2);
        add(R.drawable.icon_seek_thumb3);
        add(R.drawable.icon_seek_thumb4);
        add(R.drawable.icon_seek_thumb5);
        add(R.drawable.icon_seek_thumb6);
        add(R.drawable.icon_seek_thumb7);
        add(R.drawable.icon_seek_thumb8);
        add(R.drawable.icon_seek_thumb9);
        add(R.drawable.icon_seek_thumb10);
        add(R.drawable.icon_seek_thumb11);
        add(R.drawable.icon_seek_thumb12);
        add(R.drawable.icon_seek_thumb13);
        add(R.drawable.icon_seek_thumb14);
        add(R.drawable.icon_seek_thumb15);
        add(R.drawable.icon_seek_thumb16);
        add(R.drawable.icon_seek_thumb17);
        add(R.drawable.icon_seek_thumb18);
        add(R.drawable.icon_seek_thumb19);
        add(R.drawable.icon_seek_thumb20);
        add(R.drawable.icon_seek_thumb21);
        add(R.drawable.icon_seek_thumb22);
        add(R.drawable.icon_seek_thumb23);
        add(R.drawable.icon_seek_thumb24);
        add(R.drawable.icon_seek_thumb25);
        add(R.drawable.icon_seek_thumb26);
        add(R.drawable.icon_seek_thumb27);
    }};
    /**
     * Built with the same list instance, so adapter positions and thumbList indices always match.
     */
    SeekBarThumbAdapter thumbAdapter = new SeekBarThumbAdapter(thumbList);

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_seekbar_thumb;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(v -> onNavigationClick(v));

        // The cached position is used directly as a list index, so it must be within 0..27 for
        // thumbList.get to succeed.
        int cacheIndex = PlayerCache.getThumbPosition();
        selectedThumb = cacheIndex;
        ThumbUtils.applySeekThumb(progress, thumbList.get(cacheIndex));
        // A four-column grid; with 28 icons this gives seven rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(thumbAdapter);
        thumbAdapter.setSelectedPosition(cacheIndex);
        thumbAdapter.setOnItemClickListener((adapter, view, position) -> onThumbItemClick(adapter, view, position));
    }

    @Override
    protected void afterCreate() {
        // The server's list of owned indices is handed to the adapter to mark which icons are
        // already obtained. bindToLifecycle ties the request to this activity's lifecycle.
        UseCase.get(ThumbService.class).getThumbHaves().compose(this.bindToLifecycle())
                .subscribeWith(new BaseObserve<List<Integer>>() {
                    @Override
                    public void onNext(@NonNull List<Integer> integers) {
                        thumbAdapter.setObtainedPositions(integers);
                    }
                });
    }

    private void onNavigationClick(View v) {
        finish();
    }

    /**
     * Only previews and highlights the icon; nothing is persisted until saveUpdate runs.
     */
    private void onThumbItemClick(BaseQuickAdapter adapter, View view, int position) {
        ThumbUtils.applySeekThumb(progress, thumbList.get(position));
        thumbAdapter.setSelectedPosition(position);
    }

    /**
     * Unlike saveUpdate, reset persists immediately and needs no server check, because index 0 is
     * the default icon.
     */
    @OnClick(R.id.tv_reset)
    void reset() {
        thumbAdapter.setSelectedPosition(0);
        ThumbUtils.applySeekThumb(progress, thumbList.get(0));
        PlayerCache.setThumbPosition(0);
        ToastComponent.showSuccess("已重置!");
    }


    /**
     * Written in saveUpdate and read later by the status callback and by exchangeThumb. A dialog
     * confirmed after the grid selection has changed still acts on the index captured at save
     * time.
     */
    int selectedThumb = 0;

    @OnClick(R.id.tv_update)
    void saveUpdate() {
        if (thumbAdapter == null) return;
        selectedThumb = thumbAdapter.getSelectedPosition();
        // The default icon is always allowed, so it skips the network round trip and the loading
        // indicator.
        if (selectedThumb == 0) {
            PlayerCache.setThumbPosition(0);
            ToastComponent.showSuccess("已保存修改");
            return;
        }
        showLoading("");
        // The response's Boolean data tells whether the user already owns this icon. true stores
        // it at once; false opens the exchange dialog.
        UseCase.get(ThumbService.class).getThumbStatus(selectedThumb).compose(this.bindToLifecycle())
                .subscribeWith(new BaseObserve<BaseResp<Boolean>>() {
                    @Override
                    public void onNext(@NonNull BaseResp<Boolean> data) {
                        hideLoading2();
                        if (data.getData()) {
                            PlayerCache.setThumbPosition(selectedThumb);
                            ToastComponent.showSuccess("图标修改成功!");
                        } else {
                            // not owned yet: offer to exchange points for it
                            if (thumbDialog == null) {
                                thumbDialog = new MaterialDialog.Builder(SeekBarThumbActivity.this)
                                        .content("您还没有获得该图标, 是否使用2000积分兑换该图标永久使用权？")
                                        .positiveText("兑换").onPositive((dialog, which) -> {
                                            onExchangeConfirm(dialog, which);
                                        }).negativeText("取消").build();
                            }
                            thumbDialog.show();
                        }
                    }

                    private void onExchangeConfirm(MaterialDialog dialog, DialogAction which) {
                        exchangeThumb();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The loading indicator shown before the request must be hidden on failure
                        // too, otherwise it stays up.
                        super.onError(e);
                        hideLoading2();
                    }
                });
    }

    private void exchangeThumb() {
        showLoading("");
        // updateScore runs in doOnNext, before the observer's onNext. The cached user score is
        // therefore updated before the icon is marked as obtained. Anything thrown there is routed
        // to onError instead of onNext.
        UseCase.get(ThumbService.class).postThumb(selectedThumb).doOnNext(resp -> updateScore(resp))
                .compose(this.bindToLifecycle()).subscribeWith(new BaseObserve<BaseResp>() {
            @Override
            public void onNext(@NonNull BaseResp data) {
                hideLoading2();
                // Marking the icon as obtained locally means a later save of the same icon passes
                // the ownership check without another purchase.
                thumbAdapter.addObtainedPosition(selectedThumb);
                PlayerCache.setThumbPosition(selectedThumb);
                ToastComponent.showSuccess("图标兑换成功!");
                PlayerCache.setThumbPosition(selectedThumb);

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoading2();
            }
        });
    }

    /**
     * Expects the purchase response's data to be the user's remaining score as an Integer; it
     * overwrites the cached user's score with it. For example, data 3000 sets the score to 3000.
     */
    private static void updateScore(BaseResp badge) throws Throwable {
        int leftScore = (Integer) badge.getData();
        UserInfo userInfo = UserCache.loadCurrentUser();
        userInfo.setScore(leftScore);
        UserCache.saveUser(userInfo);
    }
}
