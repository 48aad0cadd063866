/*
 * Shows a list of strings and lets the user reorder them by vertical drag. The callback exposed
 * here does nothing until the host attaches it to the RecyclerView through an ItemTouchHelper.
 * Dragging reorders the adapter's own data list in place, so the new order is read back through
 * getData(). Swiping is disabled.
 */
package info.zalbebex.pro.ui.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.ResUtil;

import java.util.Collections;
import java.util.List;

public class HomeItemSortAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public HomeItemSortAdapter(@Nullable List<String> data) {
        super(R.layout.item_home_sort, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_name, item);
    }

    public ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // The row is tinted for any active gesture; clearView removes the tint when the
                // gesture ends, so the two overrides must stay paired.
                viewHolder.itemView.setBackgroundColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackground(null);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            // Only UP and DOWN are allowed, so sideways drags and all swipes are ignored.
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // onMove fires once per step as the row passes a neighbour, so a long drag becomes a
            // chain of adjacent swaps; e.g. dragging row 0 to row 2 swaps (0,1) and then (1,2).
            // Returning true confirms each step.
            Collections.swap(getData(), source.getAdapterPosition(), target.getAdapterPosition());
            notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        // With swipe flags of 0 this is never reached, so the body is empty.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    };
}
