/*
 * Lists short-video episodes in a grid, removing nameToRemove from the titles. The selected
 * position gets highlight-coloured text and an animated wave in the cell's corner. The wave is
 * added as a second child of fl_parent and removed from unselected cells, so the child count shows
 * whether a cell already has one. setSelectedPosition redraws every cell to move the mark.
 */
package info.zalbebex.pro.ui.adapter;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.ShortTvDetailResult;
import info.zalbebex.pro.ui.view.PlayingWaveView;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SizeUtils;

import java.util.List;

public class SwitchItemAdapter extends BaseQuickAdapter<ShortTvDetailResult.VideoItem, BaseViewHolder> {

    int selectedPosition;
    String nameToRemove;


    public SwitchItemAdapter(@Nullable List<ShortTvDetailResult.VideoItem> data, int selectenPosition,String nameToRemove) {
        super(R.layout.item_grid_switch, data);

        this.selectedPosition = selectenPosition;
        this.nameToRemove = nameToRemove;
    }

    @Override
    protected void convert(BaseViewHolder holder, ShortTvDetailResult.VideoItem item) {
        TextView tv = holder.getView(R.id.tv_name);
        FrameLayout parent = holder.getView(R.id.fl_parent);
        tv.setText(item.getTitle().replace(nameToRemove,"").trim());
        if (selectedPosition == getItemPosition(item)) {
            tv.setTextColor(ResUtil.getColor(R.color.text_highlight));
            // Adds the wave only while the cell holds its single base child, so rebinding the
            // selected cell does not stack a second animation.
            if (parent.getChildCount() == 1) {
                PlayingWaveView playingWaveView = new PlayingWaveView(getContext());

                playingWaveView.setWaveCountAndColor(5, ResUtil.getColor(R.color.text_highlight));
                playingWaveView.setAnimationSpeed(2f);
                // A 10dp square pinned to the bottom-right, with five waves at double animation
                // speed.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(10.0F), SizeUtils.dp2px(10.0F));
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                parent.addView(playingWaveView, params);
            }
        } else {
            // A recycled cell may still carry a wave from an earlier selected bind; index 1 is
            // that wave.
            if (parent.getChildCount() >= 2) {
                parent.removeViewAt(1);
            }
            tv.setTextColor(ResUtil.getColor(R.color.white));
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
