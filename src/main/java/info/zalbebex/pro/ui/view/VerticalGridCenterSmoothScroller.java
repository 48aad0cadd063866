/*
 * Smooth-scrolls a vertical GridLayoutManager so that the row holding a target position ends up
 * centered vertically in the list. While the target is off-screen, the layout manager supplies the
 * scroll direction. Once the row's first view is laid out, onTargetFound gets a centering offset
 * from calculateDtToFit and replaces the remaining movement with a fixed 300ms deceleration.
 */
package info.zalbebex.pro.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager的平滑滚动器，确保目标行显示在屏幕中心
 */
public class VerticalGridCenterSmoothScroller extends LinearSmoothScroller {
    private final GridLayoutManager layoutManager;
    /**
     * Read once at construction and used to round a target to the first item of its row. For
     * example, with spanCount 3, target 7 maps to 7 - 7 % 3 = 6.
     */
    private final int spanCount;

    public VerticalGridCenterSmoothScroller(Context context, GridLayoutManager layoutManager) {
        super(context);
        this.layoutManager = layoutManager;
        this.spanCount = layoutManager.getSpanCount();
    }

    @Override
    protected int getVerticalSnapPreference() {
        // 居中由calculateDtToFit计算，此值不参与
        return SNAP_TO_START;
    }

    /**
     * 获取目标行的第一个视图
     */
    @Override
    public View findViewByPosition(int targetPosition) {
        // 计算目标行的第一个项目位置
        int firstItemInLine = targetPosition - targetPosition % spanCount;
        
        // 获取目标行的第一个视图
        return layoutManager.findViewByPosition(firstItemInLine);
    }

    /**
     * Points toward the target position, as computed by the layout manager.
     */
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // 由LayoutManager根据目标位置计算滚动方向
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        // Without a view there is nothing to center, so the default handling is used.
        if (targetView == null) {
            super.onTargetFound(targetView, state, action);
            return;
        }
        // 计算需要滚动的距离，使目标行居中
        int dy = calculateDtToFit(layoutManager.getDecoratedTop(targetView),
                                layoutManager.getDecoratedBottom(targetView),
                                layoutManager.getPaddingTop(),
                                layoutManager.getHeight() - layoutManager.getPaddingBottom(),
                                getVerticalSnapPreference());

        // calculateTimeForDeceleration always returns 300, so this check always passes and every
        // found target gets a 300ms move.
        int time = calculateTimeForDeceleration(Math.abs(dy));
        // dt is how far the view must move, while the action takes how far the content scrolls,
        // hence the sign flip: a dt of 300 becomes a scroll of -300.
        if (time > 0) action.update(0, -dy, time, mDecelerateInterpolator);
    }

    /**
     * Aligns centers and ignores snapPreference. For example, a box from 100 to 300 has center
     * 200, and a list from 0 to 1000 has center 500, giving 300.
     */
    @Override
    public int calculateDtToFit(int boxStart, int boxEnd, int listStart, int listEnd, int snapPreference) {
        // 计算目标视图中心点
        int centerTarget = boxStart + (boxEnd - boxStart) / 2;
        // 计算列表中心点
        int centerList = listStart + (listEnd - listStart) / 2;
        
        // 计算需要滚动的距离，使目标视图中心与列表中心对齐
        return centerList - centerTarget;
    }

    /**
     * Milliseconds per pixel during the seek phase. At 480 dpi this is about 0.167, so 1000px
     * would take about 167ms before the cap below.
     */
    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // 控制滚动速度，数值越大越慢
        return 80f / displayMetrics.densityDpi;
    }

    /**
     * Caps each seek step at 300ms, so long distances scroll faster rather than taking longer.
     */
    @Override
    protected int calculateTimeForScrolling(int dx) {
        // 限制最大滚动时间
        return Math.min(300, super.calculateTimeForScrolling(dx));
    }

    @Override
    protected int calculateTimeForDeceleration(int dx) {
        // 无论滚动距离多远，都使用相同的动画时间
        return 300; // 固定300ms
    }
}
