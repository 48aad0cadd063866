/*
 * Drives a fling across an image rectangle that may be larger than its view, using a
 * ScrollerCompat. fling() sets the scroll bounds from the image and view sizes and starts the
 * scroller. run() then advances it one frame at a time, reports each frame's movement to the
 * listener and reposts itself through ViewUtils.postNextFrame until the scroller finishes. stop()
 * aborts the scroller.
 */
package info.zalbebex.pro.ui.view;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import androidx.core.widget.ScrollerCompat;

class FlingRunnable implements Runnable {

    private final ScrollerCompat scroller;
    private int lastX;
    private int lastY;
    private final View view;
    private final OnFlingRunningListener listener;

    FlingRunnable(Context context, OnFlingRunningListener listener, View view) {
        scroller = ScrollerCompat.create(context);
        this.listener = listener;
        this.view = view;
    }

    void stop() {
        scroller.abortAnimation();
    }

    void fling(RectF imageRect, int viewWidth, int viewHeight, int velocityX, int velocityY) {
        // The scroll offset is the negative of the image's left edge, so an image drawn at left
        // -40 starts at x 40.
        final int startX = Math.round(-imageRect.left);
        final int minX;
        final int maxX;
        // 图片宽度大于 view 宽度时才可水平滑动
        if (viewWidth < imageRect.width()) {
            minX = 0;
            // A 1500-wide image in a 1000-wide view can scroll over offsets 0 to 500.
            maxX = Math.round(imageRect.width() - viewWidth);
        } else {
            // Pinning both bounds to the start keeps this axis still during the fling.
            minX = maxX = startX;
        }

        final int startY = Math.round(-imageRect.top);
        final int minY;
        final int maxY;
        if (viewHeight < imageRect.height()) {
            minY = 0;
            maxY = Math.round(imageRect.height() - viewHeight);
        } else {
            minY = maxY = startY;
        }

        // Reset so that the first run() measures movement from the fling's start.
        lastX = startX;
        lastY = startY;
        // A fling is started unless neither axis has room to move.
        if (minX != maxX || minY != maxY)
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
    }

    @Override
    public void run() {
        if (scroller.isFinished())
            return;

        if (scroller.computeScrollOffset()) {
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // Passes old minus new, so an offset going from 40 to 60 reports dx -20, which is the
            // shift to apply to the image rather than to the offset.
            listener.onFlingScroll(lastX - newX, lastY - newY);

            lastX = newX;
            lastY = newY;

            // Post On animation
            ViewUtils.postNextFrame(view, this);
        }
    }

    interface OnFlingRunningListener {
        void onFlingScroll(int dx, int dy);
    }

}
