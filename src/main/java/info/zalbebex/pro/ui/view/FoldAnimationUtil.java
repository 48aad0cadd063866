/*
 * Folds a view away or unfolds it by animating its height or width between 1 pixel and its full
 * size. collapse() and expand() share the full size through the view's R.id.tag_view_size tag,
 * which is recorded the first time either one runs. On each ValueAnimator frame the current value
 * is written into the view's layout params. collapse sets the view GONE at the end, expand makes
 * it VISIBLE on its first frames, and toggle() picks one of the two from the current visibility.
 */
package info.zalbebex.pro.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.R;

public class FoldAnimationUtil {
    public enum Direction {
        VERTICAL,
        HORIZONTAL;
    }

    /**
     * 折叠
     *
     * @param view     view
     * @param timeLong 动画时长
     */
    public static void collapse(final View view, int timeLong, Direction direction) {

        final int size;

        // The size is cached only once. If the first call sees an unmeasured or GONE view, e.g.
        // height 0, that 0 is used from then on.
        if (view.getTag(R.id.tag_view_size) != null) {
            size = (int) view.getTag(R.id.tag_view_size);
        } else {
            size = direction == Direction.VERTICAL ? view.getHeight() : view.getWidth();
            view.setTag(R.id.tag_view_size, size);
        }

        // Ends at 1 rather than 0; the end listener then hides the view completely.
        ValueAnimator animator = ValueAnimator.ofInt(size, 1);
        animator.setDuration(timeLong);
        // 先加速后减速
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // 动画监听，监听动画的过程，可以拿到当前的值，并赋予给我们的视图
        animator.addUpdateListener(animation -> applyCollapseStep(view, direction, animation));
        // 动画只缩到 1，结束时设为 GONE 保证完全隐藏
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // GONE also removes the remaining 1-pixel strip from layout.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animator.start();
    }

    /**
     * 展开
     *
     * @param view     view
     * @param timeLong 动画时长
     */
    public static void expand(final View view, int timeLong, Direction direction) {

        final int size;

        // Reads the same cached size as collapse, so expanding after a collapse restores the size
        // recorded before folding, not the current 1 pixel.
        if (view.getTag(R.id.tag_view_size) != null) {
            size = (int) view.getTag(R.id.tag_view_size);
        } else {
            size = direction == Direction.VERTICAL ? view.getHeight() : view.getWidth();
            view.setTag(R.id.tag_view_size, size);
        }

        // 值从1到原尺寸
        ValueAnimator animator = ValueAnimator.ofInt(1, size);
        animator.setDuration(timeLong);
        // 先加速后减速
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // 动画监听，监听动画的过程，可以拿到当前的值，并赋予给我们的视图
        animator.addUpdateListener(animation -> applyExpandStep(view, direction, animation));
        animator.start();
    }

    private static void applyCollapseStep(View view, Direction collapseDirection, ValueAnimator valueAnimator) {
        // ofInt produces Integer values, which are unboxed here.
        int dimen = (int) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (collapseDirection == Direction.VERTICAL) {
            layoutParams.height = dimen;
        } else {
            layoutParams.width = dimen;
        }
        LogUtils.log("collapse:"+dimen);
        // Setting the params again makes the view lay out at the new size.
        view.setLayoutParams(layoutParams);
    }

    private static void applyExpandStep(View view, Direction expandDirection, ValueAnimator valueAnimator) {

        int dimen = (int) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (expandDirection == Direction.VERTICAL) {
            // getLayoutParams() returns the same object held in layoutParams, so the
            // setLayoutParams call below applies this change.
            view.getLayoutParams().height = dimen;
        } else {
            view.getLayoutParams().width = dimen;
        }
        view.setLayoutParams(layoutParams);
        // 展开刚开始、尺寸还很小时把隐藏的 view 设为可见
        if (view.getVisibility() != View.VISIBLE && dimen < 10) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param view     view
     * @param timeLong 动画时长
     */
    public static void toggle(final View view, int timeLong, Direction direction) {
        // Any state other than VISIBLE, whether INVISIBLE or GONE, leads to expand.
        if (view.getVisibility() == View.VISIBLE) {
            collapse(view, timeLong, direction);
        } else {
            expand(view, timeLong, direction);
        }
    }
}
