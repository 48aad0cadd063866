/*
 * Smooth-scrolls a RecyclerView so the target item ends centred in the list rather than at an
 * edge, with each scroll step fixed at 300 ms. The centring happens in calculateDtToFit, which
 * ignores the snap preference. The other overrides set the timing and return early when there is
 * no layout manager.
 */
package info.zalbebex.pro.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterSmoothScroller extends LinearSmoothScroller {

    public CenterSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        // -1 is LinearSmoothScroller's SNAP_TO_START. It has no effect on the centring, since
        // calculateDtToFit never reads it.
        return -1;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            return linearLayoutManager.computeScrollVectorForPosition(targetPosition);
        }
        // A manager that is not a LinearLayoutManager gets no direction vector.
        return null;
    }

    @Override
    public View findViewByPosition(int position) {
        RecyclerView.LayoutManager manager = getLayoutManager();
        if (manager == null) return null;
        return manager.findViewByPosition(position);
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            //找不到就算了
            return;
        }
        super.onTargetFound(targetView, state, action);
    }

    // 让目标视图的中心对齐到容器的中心
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Distance from the view's centre to the box's centre. For example, a box of 0–1000
        // (centre 500) and a view of 700–900 (centre 800) give -300, so the content moves back 300
        // px.
        return (boxStart + (boxEnd - boxStart) / 2) -
                (viewStart + (viewEnd - viewStart) / 2);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel; at 480 dpi that is about 0.104 ms per px.
        return 50F / displayMetrics.densityDpi;
    }

    @Override
    protected int calculateTimeForDeceleration(int dx) {
        // Capped at 300 ms, so the final deceleration never runs longer than the fixed scroll
        // time.
        return Math.min(300, super.calculateTimeForDeceleration(dx));
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        // Every scroll step takes 300 ms, whatever the distance.
        return 300;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return -1;
    }
}
