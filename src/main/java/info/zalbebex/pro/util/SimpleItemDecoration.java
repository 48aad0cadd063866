/*
 * Adds spacing and optional divider bars between RecyclerView items, using settings held in the
 * nested Builder and read through its private getters. getItemOffsets reserves the space each item
 * needs, and onDraw paints bars into that space. Both branch the same way on the layout manager:
 * grid, or linear in either orientation. In linear layouts, positions listed in skipPositions get
 * neither an offset nor a divider. Bars are painted only when dividerPaint is non-null, but
 * offsets are applied regardless.
 */
package info.zalbebex.pro.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SimpleItemDecoration extends RecyclerView.ItemDecoration{
    /**
     * Configuration read by both getItemOffsets and onDraw; it is protected, so subclasses can
     * reach it.
     */
    protected Builder builder = new Builder();
    private Paint dividerPaint;

    /**
     * Holds pixel values. The four paddings shorten the drawn bars in linear layouts,
     * dividerHeight is the vertical gap and bar thickness, and dividerWidth is the horizontal one.
     * headerDividerEnabled moves linear gaps to each item's leading edge and adds a bar at the
     * list start.
     */
    public static class Builder {
        // 左边的间距默认为0
        private int leftPadding;
        // 右边的间距
        private int rightPadding;
        private int topPadding;
        // 底部的间距
        private int bottomPadding;
        // 分割线的高度
        private int dividerHeight;
        // 分割线的宽度
        private int dividerWidth;
        /**
         * header 是否需要 分隔符
         * 默认为false
         */
        private boolean headerDividerEnabled = false;
        /**
         * 支持跳过某些位置 不绘制分隔线
         * pos从0开始
         */
        private List<Integer> skipPositions;

        /**
         * Entries are adapter positions checked with List.contains; a null or empty list skips
         * nothing.
         */
        public List<Integer> getSkipPositions() {
            return skipPositions;
        }

        private int getBottomPadding() {
            return bottomPadding;
        }

        private int getDividerHeight() {
            return dividerHeight;
        }

        private int getLeftPadding() {
            return leftPadding;
        }

        private int getRightPadding() {
            return rightPadding;
        }

        private int getTopPadding() {
            return topPadding;
        }

        private int getDividerWidth() {
            return dividerWidth;
        }

        private boolean isHeaderDividerEnabled() {
            return headerDividerEnabled;
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The base call zeroes outRect, so an item that returns early or matches no layout manager
        // gets no extra space.
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager is a subclass of LinearLayoutManager, so this check must come first;
        // otherwise grids would get linear offsets.
        if (layoutManager instanceof GridLayoutManager) {
           // Every grid cell gets dividerWidth on its left and dividerHeight below it, whatever
           // its column or row.
           outRect.left = builder.getDividerWidth();
           outRect.bottom = builder.getDividerHeight();
        } else if (layoutManager instanceof LinearLayoutManager) {

            // A view with no adapter position yields RecyclerView.NO_POSITION (-1), which is
            // skipped only if -1 is in the list.
            int position = parent.getChildAdapterPosition(view);
            if (EmptyUtil.isNotEmpty(builder.getSkipPositions()) && builder.getSkipPositions().contains(position)) {
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            if (linearLayoutManager.getOrientation() == RecyclerView.VERTICAL) {
                // Header mode moves the gap from below each item to above it, so the first item
                // also gets a gap at the top.
                if (builder.isHeaderDividerEnabled()) {
                    outRect.top = builder.getDividerHeight();
                } else {
                    // 只需要设置底部的偏移量
                    outRect.bottom = builder.getDividerHeight();
                }

            } else {
                if (builder.isHeaderDividerEnabled()) {
                    outRect.left = builder.getDividerWidth();
                } else {
                    // 只需要设置 右边的偏移量
                    outRect.right = builder.getDividerWidth();
                }

            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Without a paint nothing is drawn, but the offsets from getItemOffsets still leave empty
        // gaps.
        if (dividerPaint == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // GridLayoutManager 横向分割线
            GridLayoutManager layoutManager1 = (GridLayoutManager) layoutManager;
            int spanCount = layoutManager1.getSpanCount();
            int childCount = parent.getChildCount();
            // 算出一个平均值
            int avgPos = parent.getWidth() / spanCount;
            // 算出分隔线左边的位置
            int left = avgPos + parent.getPaddingLeft();
            // 计算分隔线右边边的位置
            int right = builder.getDividerWidth() + left;
            // The loop stops one short of the visible child count, so the last visible child gets
            // no bar. Each bar runs from a child's top to dividerHeight past its bottom.
            for (int i = 0; i < childCount - 1; i++) {
                View childView = parent.getChildAt(i);
                c.drawRect(left, childView.getTop(), right, childView.getBottom() + builder.getDividerHeight(), dividerPaint);
            }
        } else if (layoutManager instanceof LinearLayoutManager){

            int childCount = parent.getChildCount();
            LinearLayoutManager layoutManager1 = (LinearLayoutManager) layoutManager;
            // 绘制如果是垂直的布局 是绘制 左右两边等于
            // 如果是水平横向滑动的布局, 需要绘制 top bottom
            if (layoutManager1.getOrientation() == RecyclerView.VERTICAL) {
                // Bars span the width inside the RecyclerView's own padding, minus the Builder's
                // left and right paddings. For example, width 1080 with zero view padding and
                // Builder paddings of 30 gives x 30 to 1050.
                int left = parent.getPaddingLeft() + builder.getLeftPadding();
                int right = parent.getWidth() - parent.getPaddingRight() - builder.getRightPadding();

                if (builder.isHeaderDividerEnabled()) {
                    // The header bar is drawn at the very top of the RecyclerView canvas, y 0 to
                    // dividerHeight, not relative to the first child.
                    c.drawRect(left, 0, right, builder.getDividerHeight(), dividerPaint);
                }

                // The last visible child is again excluded; each bar starts at a child's bottom
                // edge and is dividerHeight tall.
                for (int i = 0; i < childCount - 1; i++) {
                    View itemView = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(itemView);
                    // 在集合中的 不画
                    if (EmptyUtil.isNotEmpty(builder.getSkipPositions()) && builder.getSkipPositions().contains(position)) {
                        continue;
                    }
                    c.drawRect(left, itemView.getBottom(), right, itemView.getBottom() + builder.getDividerHeight(), dividerPaint);
                }
            } else {
                // Horizontal lists mirror the vertical case. Bars are vertical strips bounded by
                // the top and bottom paddings, each starting at a child's right edge, and the
                // header strip sits at x 0.
                int top = parent.getPaddingTop() + builder.getTopPadding();
                int bottom = parent.getHeight() - parent.getPaddingBottom() - builder.getBottomPadding();
                if (builder.isHeaderDividerEnabled()) {
                    // 先绘制头部的分割线
                    c.drawRect(0, top, builder.getDividerWidth(), bottom, dividerPaint);
                }
                for (int i = 0; i < childCount - 1; i++ )  {
                    View itemView = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(itemView);
                    // 在集合中的 不画
                    if (EmptyUtil.isNotEmpty(builder.getSkipPositions()) && builder.getSkipPositions().contains(position)) {
                        continue;
                    }
                    c.drawRect(itemView.getRight(), top, itemView.getRight() + builder.getDividerWidth(), bottom, dividerPaint);
                }
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
