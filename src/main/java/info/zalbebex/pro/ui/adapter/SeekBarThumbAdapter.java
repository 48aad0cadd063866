/*
 * Renders a grid of thumb images from drawable resource ids, labelling each one as obtained or not
 * obtained and outlining the selected one. The first item always counts as obtained. Any other
 * item counts only when its position is in obtainedPositions. Both setters and addObtainedPosition
 * redraw the whole list, so callers can change state in any order.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;

public class SeekBarThumbAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Positions of obtained items. setObtainedPositions replaces this reference, so later
     * addObtainedPosition calls append to the list the caller passed in.
     */
    private List<Integer> obtainedPositions = new ArrayList<>();

    int selectedPosition = 0;

    public SeekBarThumbAdapter(@Nullable List<Integer> data) {
        super(R.layout.item_thumb, data);
    }

    public void addObtainedPosition(int position) {
        obtainedPositions.add(position);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_thumb, item);
        // Position 0 shows as obtained no matter what the list holds. For example, with
        // obtainedPositions [2], items 0 and 2 read obtained and item 1 reads not obtained.
        if (getItemPosition(item) == 0 || (EmptyUtil.isNotEmpty(obtainedPositions) && obtainedPositions.contains(getItemPosition(item)))) {
            //已获得
            holder.setText(R.id.tv_status, "已获得");
            holder.setTextColorRes(R.id.tv_status, R.color.text_highlight);
        } else {
            //未获得
            holder.setText(R.id.tv_status, "未获得");
            holder.setTextColorRes(R.id.tv_status, R.color.text_hint);
        }

        FrameLayout parent = holder.getView(R.id.fl_parent);
        if (getItemPosition(item) == selectedPosition) {
            parent.setBackgroundResource(R.drawable.shape_thumb_selected);
        } else {
            parent.setBackgroundResource(R.drawable.shape_thumb_unselect);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setObtainedPositions(List<Integer> obtainedPositions) {
        this.obtainedPositions = obtainedPositions;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
