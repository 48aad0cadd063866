/*
 * Renders an episode grid in a dark style and highlights the episode whose link equals the
 * adapter's current link. The highlighted cell gets the selected background, white text and an
 * animated PlayingWaveView as the parent's second child. Other cells drop that child and take the
 * plain style. setLink moves the highlight and rebinds every row. scrollToPositionCenter
 * smooth-scrolls a grid layout manager toward a position.
 */
package info.zalbebex.pro.ui.adapter;

import android.graphics.Color;
import android.view.Gravity;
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
import info.zalbebex.pro.ui.view.PlayingWaveView;
import info.zalbebex.pro.ui.view.VerticalGridCenterSmoothScroller;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SizeUtils;

import java.util.List;

public class DarkEpisodeAdapter extends BaseQuickAdapter<Episode, BaseViewHolder> {
    /**
     * Name of the highlighted episode. It is updated while binding and can also be set from
     * outside.
     */
    private String selectedName = "";
    /**
     * Link of the playing episode. Null or empty means no cell is highlighted.
     */
    private String link;
    private int selectedIndex = -1;

    public DarkEpisodeAdapter(@Nullable List<Episode> data, String link) {
        super(R.layout.item_episode_dark, data);
        this.link = link;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Episode item) {
        FrameLayout parent = baseViewHolder.getView(R.id.parent);
        TextView tvTitle = baseViewHolder.getView(R.id.tv_title);
        tvTitle.setText(item.getName());
        // Titles longer than 6 characters shrink to 12sp. A 4-character title stays at 14sp, and a
        // 7-character one drops to 12sp.
        if (tvTitle.getText().length() > 6) {
            tvTitle.setTextSize(Dimension.SP, 12);
        } else {
            tvTitle.setTextSize(Dimension.SP, 14);
        }
        // When link is non-empty, item.getLink() must be non-null because equals is called on it.
        if (EmptyUtil.isNotEmpty(link) && item.getLink().equals(link)) {
            selectedName = item.getName();
            parent.setBackgroundResource(R.drawable.shape_episode_dark_selected);
            tvTitle.setTextColor(Color.WHITE);
            // The title is the parent's only original child, so a count of 1 means no indicator
            // exists yet. A recycled row that already holds one restarts its animation instead of
            // adding another.
            if (parent.getChildCount() == 1) {
                // 添加动画
                PlayingWaveView playingWaveView = new PlayingWaveView(getContext());
                playingWaveView.setWaveCountAndColor(5, Color.WHITE);
                playingWaveView.setAnimationSpeed(2);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(10), SizeUtils.dp2px(10));
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                parent.addView(playingWaveView, layoutParams);
            } else {
                // The cast relies on index 1 being the PlayingWaveView added by the branch above.
                PlayingWaveView playingWaveView = (PlayingWaveView) parent.getChildAt(1);
                playingWaveView.startAnimation();
            }
        } else {
            // Removing the indicator from non-matching rows stops a recycled holder from showing
            // it on the wrong episode.
            if (parent.getChildCount() >= 2) {
                parent.removeViewAt(1);
            }
            parent.setBackgroundResource(R.drawable.shape_episode_dark);
            tvTitle.setTextColor(ResUtil.getColor(R.color.bar_divider));
        }
    }

    public String getLink() {
        return link;
    }

    /**
     * Rebinds every row so both the previously highlighted cell and the new one update.
     */
    public void setLink(String link) {
        this.link = link;
        notifyDataSetChanged();
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    /**
     * 滚动至中心
     */
    public void scrollToPositionCenter(int position) {
        RecyclerView recyclerView = getRecyclerView();
        // The cast requires a GridLayoutManager. Any other layout manager type throws
        // ClassCastException here.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // A new scroller is built with the layout manager for each call, given the target, and
        // then started by the manager.
        RecyclerView.SmoothScroller smoothScroller = new VerticalGridCenterSmoothScroller(this.getContext(), layoutManager);
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
    }
}
