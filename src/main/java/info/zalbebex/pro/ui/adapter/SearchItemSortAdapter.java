/*
 * Lists search rules by name and lets the user reorder them by dragging up or down. The public
 * touchCallback does nothing until the caller wraps it in an ItemTouchHelper and attaches that to
 * the RecyclerView. Each move swaps entries in the adapter's own data list, so after dragging,
 * getData() is in the order shown.
 */
package info.zalbebex.pro.ui.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.SearchRule;
import info.zalbebex.pro.util.ResUtil;

import java.util.Collections;
import java.util.List;

public class SearchItemSortAdapter extends BaseQuickAdapter<SearchRule, BaseViewHolder> {
    public ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Removes the drag highlight set in onSelectedChanged once the row is released.
            viewHolder.itemView.setBackground(null);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            //dragFlags是拖拽标志，有上、下、左、右、开始、结束这六种，这里只留上、下，说明只允许在垂直方向上拖拽
            int swipeFlags = 0;
            //swipeFlags是滑动标志，有上、下、左、右这四种，这里是0代表不允许滑动
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // The data swap happens before notifyItemMoved so the list already matches when the
            // view animates. Returning true accepts the move.
            Collections.swap(getData(), source.getAdapterPosition(), target.getAdapterPosition());
            notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Highlights the row while it is being dragged. The idle state is left to clearView.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

    };

    public SearchItemSortAdapter(@Nullable List<SearchRule> data) {
        super(R.layout.item_home_sort, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchRule item) {
        helper.setText(R.id.tv_name, item.getName());

    }
}
