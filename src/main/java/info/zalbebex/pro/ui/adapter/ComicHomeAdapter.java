/*
 * Builds a multi-type home screen from ComicHomeEntity items: type 1 is a header, type 2 a
 * horizontal ranking strip with its own nested RankAdapter, type 3 a row of seven weekday tabs,
 * and type 4 a single comic card. convert dispatches on the item type to the bind helpers. Taps in
 * every ranking strip go to one shared RankItemClickListener that reaches back to this adapter for
 * its context, and weekday taps update the entity's selected index, rebind a row and notify the
 * OnWeekChangeListener when one is set.
 */
package info.zalbebex.pro.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.ComicHomeEntity;
import info.zalbebex.pro.mvp.model.entity.Ranking;
import info.zalbebex.pro.util.FixSlidingConflictOnItemTouchListener;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

public class ComicHomeAdapter extends BaseMultiItemQuickAdapter<ComicHomeEntity, BaseViewHolder> {

    private OnWeekChangeListener weekChangeListener;
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * One listener instance serves every ranking strip; the initializer below hands it this
     * adapter so it can open detail screens with the adapter's context.
     */
    private final RankItemClickListener itemClickListener = new RankItemClickListener();

    {
        itemClickListener.comicHomeAdapter = this;
    }

    private void bindRankList(BaseViewHolder holder, ComicHomeEntity item) {
        RecyclerView rvHorizontal = holder.getView(R.id.rv_horizontal);
        // Layout manager, shared pool and touch listener are installed only on the first bind of a
        // given RecyclerView, so rebinding a recycled holder does not stack extra touch listeners.
        if (rvHorizontal.getLayoutManager() == null) {
            rvHorizontal.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            rvHorizontal.setRecycledViewPool(recycledViewPool);
            rvHorizontal.addOnItemTouchListener(new FixSlidingConflictOnItemTouchListener());
        }
        RankAdapter rankAdapter = (RankAdapter) rvHorizontal.getAdapter();
        // The nested adapter is created once per RecyclerView and reused; later binds call setList
        // only when the entity's list is a different object, so changing the same list in place is
        // not picked up here.
        if (rankAdapter == null) {
            rankAdapter = new RankAdapter();
            rvHorizontal.setAdapter(rankAdapter);
            rankAdapter.setList(item.getSubList());
            rankAdapter.setOnItemClickListener(itemClickListener);
        } else if (rankAdapter.getData() != item.getSubList()) {
            rankAdapter.setList(item.getSubList());
        }


    }

    private void bindWeekTabs(BaseViewHolder holder, ComicHomeEntity item) {
        // An index outside 0 to 6 leaves all seven tabs plain; index 0 maps to the first id in
        // weekTabIds.
        int selectedIndex = item.getSelectedWeekIndex();

        // 周一到周日的 TextView ID
        int[] weekTabIds = {
                R.id.tv_mon, R.id.tv_tue, R.id.tv_wed,
                R.id.tv_thu, R.id.tv_fri, R.id.tv_sat, R.id.tv_sun
        };

        for (int i = 0; i < weekTabIds.length; i++) {
            TextView tv = holder.getView(weekTabIds[i]);
            if (i == selectedIndex) {
                tv.setBackgroundResource(R.drawable.background_circle4);
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackground(null);
                tv.setTextColor(ResUtil.resolveThemeAttribute(R.attr.text_content));
            }
            int finalI = i;
            // finalI copies the loop index for the lambda; the listener is replaced on each bind
            // so it refers to the entity currently bound.
            tv.setOnClickListener(v -> onWeekSelected(item, finalI, v));
        }
    }

    private void onWeekSelected(ComicHomeEntity item, int index, View v) {
        // Nothing happens unless a week listener is set and the index actually changes, so tapping
        // the selected tab fires no callback; only adapter position 5 is rebound, so the new
        // highlight appears only if the tab row sits there.
        if (weekChangeListener != null && item.getSelectedWeekIndex() != index) {
            item.setSelectedWeekIndex(index);
            // 刷新单个 TAB 的样式
            notifyItemChanged(5);
            weekChangeListener.onWeekChanged(index);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, ComicHomeEntity item) {
        int itemType = item.getItemType();
        switch (itemType) {
            case 3: {
                bindWeekTabs(holder, item);
                break;
            }
            case 2: {
                bindRankList(holder, item);
                break;
            }
            case 4: {
                Ranking comicBean = item.getComicBean();

                holder.setText(R.id.tv_title, comicBean.getTitle());
                holder.setText(R.id.tv_status, comicBean.getStatus());
                ImageView iv_cover = holder.getView(R.id.iv_cover);
                GlideUtils.loadImage(GlideImageConfig.newBuilder()
                        .setImageView(iv_cover)
                        .setUrl(comicBean.getCover())
                        .build());
                break;
            }

            case 1:
                holder.setText(R.id.tv_header, item.getHeaderTitle());

                break;
        }


    }

    public interface OnWeekChangeListener {
        void onWeekChanged(int index);
    }
}
