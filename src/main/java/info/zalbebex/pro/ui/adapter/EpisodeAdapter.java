/*
 * Binds episodes into item_episode_2 cells whose sizing follows the attached layout manager. A
 * grid fills the cell width with tight padding and shrinks long titles; any other manager wraps
 * the width with wide padding. With mode at -1, the cell matching the adapter's link takes the
 * toolbar theme color and gets a PlayingWaveView indicator. Any other mode instead greys episodes
 * that carry a number. The link can be changed with a full rebind or quietly, and
 * scrollToPositionCenter centers a position only for non-grid managers.
 */
package info.zalbebex.pro.ui.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.ui.view.CenterSmoothScroller;
import info.zalbebex.pro.ui.view.PlayingWaveView;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.cache.ThemeCache;

import java.util.List;

public class EpisodeAdapter extends BaseQuickAdapter<Episode, BaseViewHolder> {
    /**
     * Link of the playing episode. Null or empty leaves every row unhighlighted.
     */
    private String link;
    /**
     * Set to the matching episode's name during binding so callers can read it through
     * getSelectedName.
     */
    private String selectedName = "";
    /**
     * -1 selects the normal highlight mode. Any other value switches convert to number-based
     * coloring.
     */
    private int mode = -1;

    public EpisodeAdapter(@Nullable List<Episode> data) {
        super(R.layout.item_episode_2, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Episode item) {
        FrameLayout parent = baseViewHolder.getView(R.id.parent);
        TextView tvTitle = baseViewHolder.getView(R.id.tv_title);
        tvTitle.setText(item.getName());
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        // getRecyclerView requires the adapter to be attached to a RecyclerView whenever rows are
        // bound.
        if (getRecyclerView().getLayoutManager() instanceof GridLayoutManager) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tvTitle.setPadding(SizeUtils.dp2px(5), SizeUtils.dp2px(8), SizeUtils.dp2px(5), SizeUtils.dp2px(8));
            // Same length rule as the dark grid: a 7-character title gets 12sp, and a 6-character
            // one keeps 14sp.
            if (tvTitle.getText().length() > 6) {
                tvTitle.setTextSize(Dimension.SP, 12);
            } else {
                tvTitle.setTextSize(Dimension.SP, 14);
            }

        } else {
            tvTitle.setPadding(SizeUtils.dp2px(25), SizeUtils.dp2px(8), SizeUtils.dp2px(25), SizeUtils.dp2px(8));
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tvTitle.setTextSize(Dimension.SP, 14);
        }
        // In a non -1 mode, convert returns before the highlight code, so an indicator child
        // already on the cell is left untouched.
        if (mode != -1) {
            // Episodes with a non-null number use the hint color, and the rest use the theme
            // content color.
            if (item.getNumber() != null) {
                tvTitle.setTextColor(ResUtil.getColor(R.color.text_hint));
            } else {
                tvTitle.setTextColor(ResUtil.resolveThemeAttribute(R.attr.text_content));
            }
            return;
        }
        // When link is non-empty, item.getLink() must be non-null because equals is called on it.
        if (EmptyUtil.isNotEmpty(link) && item.getLink().equals(link)) {
            selectedName = item.getName();
            tvTitle.setTextColor(ResUtil.getColor(ThemeCache.getToolbarColor()));
            // The indicator is added only when the parent holds just the title. An existing
            // indicator is left as it is.
            if (parent.getChildCount() == 1) {
                // 添加动画
                PlayingWaveView playingWaveView = new PlayingWaveView(getContext());
                playingWaveView.setWaveCountAndColor(5, ResUtil.getColor(ThemeCache.getToolbarColor()));
                playingWaveView.setAnimationSpeed(2);
                FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(SizeUtils.dp2px(10), SizeUtils.dp2px(10));
                layoutParams1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                parent.addView(playingWaveView, layoutParams1);
            }
        } else {
            // Removes an indicator left on a recycled cell that no longer matches the link.
            if (parent.getChildCount() >= 2) {
                parent.removeViewAt(1);
            }
            tvTitle.setTextColor(ResUtil.resolveThemeAttribute(R.attr.text_content));
        }
    }

    public EpisodeAdapter(@Nullable List<Episode> data, String link) {
        super(R.layout.item_episode_2, data);
        this.link = link;
    }

    public String getLink() {
        return this.link;
    }

    public String getSelectedName() {
        return this.selectedName;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Rebinds every row so both the old and the new highlighted cells redraw.
     */
    public void setLinkAndRefresh(String link) {
        this.link = link;
        notifyDataSetChanged();
    }

    /**
     * Sends no notify, so visible rows keep their old highlight until they are next rebound.
     */
    public void setLinkQuietly(String link) {
        this.link = link;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    /**
     * 滚动至中心
     */
    public void scrollToPositionCenter(int position) {
        RecyclerView recyclerView = getRecyclerView();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Grid layouts return without scrolling.
        if (layoutManager instanceof GridLayoutManager) {
            return;
        }
        // A new CenterSmoothScroller is built for each call, and its target is set before the
        // layout manager starts it.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(this.getContext());
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
    }
}
