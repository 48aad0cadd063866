/*
 * Snap helper that settles a RecyclerView so that a single item sits at the container's center.
 * findSnapView picks the child nearest the center when scrolling stops. On a fling,
 * findTargetSnapPosition takes the child with the smallest start and moves one position in layout
 * direction when the velocity is positive, otherwise it keeps that child.
 * calculateDistanceToFinalSnap gives the offset that centers the target, and createScroller
 * travels there with a fast, capped smooth scroll. The OrientationHelpers are cached and rebuilt
 * when the layout manager changes.
 */
package info.zalbebex.pro.ui.view;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class MyPagerSnapHelper extends MySnapHelper {

    /**
     * Cached helper, reused as long as it belongs to the same layout manager.
     */
    @Nullable
    private OrientationHelper verticalHelper;
    @Nullable
    private OrientationHelper horizontalHelper;

    private int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView, OrientationHelper helper) {
        // Center of the child including its decorations.
        final int childCenter = helper.getDecoratedStart(targetView)
                + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;
        // Example: with padding, a start of 20 and a total space of 1000 give 520; without
        // padding, an end of 1040 also gives 520. A child centered at 700 then needs a scroll of
        // 180 forward.
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            containerCenter = helper.getEnd() / 2;
        }
        //需要滚动的距离 = 目标中心 - 容器中心
        return childCenter - containerCenter;
    }

    @Nullable
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        final int center;
        if (layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEnd() / 2;
        }
        // Starting at MAX_VALUE makes the first child the closest; on a tie the earlier child is
        // kept, because the test is strict.
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child)
                    + (helper.getDecoratedMeasurement(child) / 2);
            int absDistance = Math.abs(childCenter - center);

            /** if child center is closer than previous closest, set it as closest   **/
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    @Nullable
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        // Smallest decorated start, which can be negative for a child partly scrolled off the
        // start edge.
        int startest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);

            if (childStart < startest) {
                startest = childStart;
                closestChild = child;
            }
        }
        return closestChild;
    }

    //通过layoutManager 获取水平帮助类
    @NonNull
    private OrientationHelper getHorizontalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        // Rebuilt when the helper belongs to another manager, e.g. after the RecyclerView's layout
        // manager is swapped.
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    //通过layoutManager 获取垂直帮助类
    @NonNull
    private OrientationHelper getVerticalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        // An axis the manager cannot scroll always gets 0.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView,
                    getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(layoutManager, targetView,
                    getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Nullable
    @Override
    protected RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        //不是 ScrollVectorProvider 直接返回 null
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            // A manager that cannot report a scroll direction gets no smooth scroller here.
            return null;
        }
        //自定义SmoothScroller控制滑动速度
        return new LinearSmoothScroller(recyclerView.getContext()) {
            // Once the target view is laid out, the remaining scroll is replaced by the exact snap
            // distance, so the scroll ends with the view centered.
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {

                int[] snapDistances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);

                final int dx = snapDistances[0];
                final int dy = snapDistances[1];

                // 根据 dx/dy 计算 “应该滑动的总时间”
                // 使用父类 LinearSmoothScroller 提供的 calculateTimeForDeceleration() 方法计算减速滑动时间
                int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));

                // The duration follows the longer axis, e.g. dx 300 with dy 0 times 300 pixels. A
                // time of 0 leaves the action unchanged.
                if (time > 0) {
                    // 告诉 RecyclerView 用 dx, dy 去滑动，用这个 time 作为时长，并使用父类的插值器
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // densityDpi is pixels per inch, so each inch takes 100 ms; at 480 dpi, 300 pixels
                // take about 63 ms.
                return 100f / displayMetrics.densityDpi;
            }

            // The deceleration time in onTargetFound is derived from this value, so long snaps
            // stay short too.
            @Override
            protected int calculateTimeForScrolling(int dx) {
                // super.calculateTimeForScrolling's result is capped at 100.
                return Math.min(100, super.calculateTimeForScrolling(dx));
            }


        };
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Vertical is checked first, so a manager that scrolls both ways is snapped by its
        // vertical center.
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }

        // null means there is nothing to snap when neither axis scrolls.
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int itemCount = layoutManager.getItemCount();
        // An empty adapter has no position to target.
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        View currentStartView = null;
        // The current page is the child that starts first, not the centered one, so a partly
        // scrolled item counts as current.
        if (layoutManager.canScrollVertically()) {
            currentStartView = findStartView(layoutManager,
                    getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            currentStartView = findStartView(layoutManager,
                    getHorizontalHelper(layoutManager));
        }

        if (currentStartView == null) {
            return RecyclerView.NO_POSITION;
        }

        int currentPosition = layoutManager.getPosition(currentStartView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        boolean forwardDirection;
        // Only the velocity along the scrolled axis counts, and zero counts as backward.
        if (layoutManager.canScrollHorizontally()) {
            forwardDirection = (velocityX > 0 ? true : false);
        } else {
            forwardDirection = (velocityY > 0 ? true : false);
        }

        boolean reverseLayout = false;

        if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
            RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider = (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
            PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
            if (vectorForEnd != null) {
                // A negative vector toward the last item means positions run backward on screen,
                // e.g. with a reversed layout, so forward is -1.
                reverseLayout = vectorForEnd.x < 0 || vectorForEnd.y < 0;
            }
        }

        int vectorDirection = reverseLayout ? -1 : 1;

        // With the start child at position 4, a positive velocity gives 5, or 3 when reversed;
        // otherwise the result is 4.
        if (forwardDirection) {
            return currentPosition + vectorDirection;
        } else {
            return currentPosition;
        }
    }
}
