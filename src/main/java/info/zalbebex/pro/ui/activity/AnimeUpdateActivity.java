/*
 * Shows the anime that have new updates, taken from UpdateAnimeCheckUtils, in a RecyclerView whose
 * pull-to-refresh spinner mirrors whether an update check is running. initData wires up the
 * toolbar, the list and the listeners. Tapping an entry opens its detail page, drops the entry
 * from the list and saves the remaining list to AnimeUpdateCache. Events tagged ADD_UPDATE_ANIME
 * refresh the last row and stop the spinner once checking has ended.
 */
package info.zalbebex.pro.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.ui.adapter.AnimeUpdateAdapter;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.UpdateAnimeCheckUtils;
import info.zalbebex.pro.util.cache.AnimeUpdateCache;
import info.zalbebex.pro.util.cache.ThemeCache;

public class AnimeUpdateActivity extends DiBaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * Created with no data; initData fills it from the current update list.
     */
    AnimeUpdateAdapter adapter = new AnimeUpdateAdapter(null);

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_anime_update;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void afterCreate() {

    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
        toolbar.setNavigationOnClickListener(this::exitWithAnimation);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setNewData(UpdateAnimeCheckUtils.getUpdateList());

        adapter.setOnItemClickListener(this::onUpdateItemClick);
        // If a check started before this screen opened, the spinner stays visible until add sees
        // that checking has stopped.
        if (UpdateAnimeCheckUtils.isUpdating()) {
            refreshLayout.setRefreshing(true);
        }

        // A manual pull only hides the spinner again; it does not start a new check.
        refreshLayout.setOnRefreshListener(this::stopRefresh);
    }

    private void exitWithAnimation(View v) {
        finish();
        overridePendingTransition(R.anim.anim_keep, R.anim.pop_fade_out);
    }

    /**
     * The adapter parameter is the one that fired the click, while item lookups go through the
     * field. The entry is removed before saving, so the opened entry is left out of the saved
     * list. Once the last entry is gone, a "close" event tagged SHOW_HAVE_UPDATE_VIEW is posted.
     */
    private void onUpdateItemClick(BaseQuickAdapter adapter, View v, int position) {
        if (adapter.getItemCount() == 0) {
            return;
        }
        AnimeDetail detail = this.adapter.getItem(position);
        if (detail == null) {
            return;
        }
        UIHelper.openAnimeDetailWithPlayInfo(this, detail.getTitle(), detail.getLink(), detail.getArea(), detail.getTags());
        this.adapter.remove(position);
        if (this.adapter.getData().size() == 0) {
            EventBus.getDefault().post("close", "SHOW_HAVE_UPDATE_VIEW");
        }
        AnimeUpdateCache.saveUpdateData(this.adapter.getData());
    }

    private void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "ADD_UPDATE_ANIME")
    public void add(AnimeDetail detail) {
        if (adapter == null) {
            return;
        }
        try {
            // Only the last index of the shared update list is refreshed; with a size of 4, row 3
            // is refreshed. Any exception from the adapter is printed and ignored.
            adapter.notifyItemChanged(UpdateAnimeCheckUtils.getUpdateList().size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!UpdateAnimeCheckUtils.isUpdating()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
