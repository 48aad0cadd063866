/*
 * Animates a zoom from the matrix's current scale to a target scale around a fixed focal point
 * over 200 ms, one step per posted frame. Each run turns the eased absolute scale into a factor
 * relative to the matrix's present scale and passes it to the listener. It then reposts itself
 * until progress reaches 1.
 */
package info.zalbebex.pro.ui.view;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

class AnimatedScaleRunnable implements Runnable {
    private final float focalX, focalY;
    private final long startTime;
    private final float startScale, targetScale;
    private final View view;
    private final Matrix matrix;
    private final OnScaleDragGestureListener listener;

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    // 初始化方法
    AnimatedScaleRunnable(float targetScale,
                          float focalX, float focalY,
                          View view, Matrix matrix, OnScaleDragGestureListener listener) {
        this.focalX = focalX;
        this.focalY = focalY;
        // Elapsed time counts from construction, so any delay before the first run skips that much
        // of the animation.
        startTime = System.currentTimeMillis();
        // 初始放大倍数
        startScale = ViewUtils.getScale(matrix);
        // 最终放大倍数
        this.targetScale = targetScale;
        this.view = view;
        this.matrix = matrix;
        this.listener = listener;
    }

    private float getProgress() {
        // (System.currentTimeMillis() - startTime) 获取当前时间与开始时间间隔
        // 动画在 200 毫秒内完成
        float t = Math.min(1f, (System.currentTimeMillis() - startTime) * 1f / 200);
        return interpolator.getInterpolation(t);
    }

    @Override
    public void run() {
        float t = getProgress();
        // 拿到中间的放大倍数（动画）
        float scale = startScale + (targetScale - startScale) * t;
        // 相对当前放大倍数的增量
        float deltaScale = scale / ViewUtils.getScale(matrix);
        // 按增量缩放
        listener.onScale(deltaScale, focalX, focalY);
        // 动画未结束时继续下一帧
        if (t < 1f) {
            ViewUtils.postNextFrame(view, this);
        }

    }
}
