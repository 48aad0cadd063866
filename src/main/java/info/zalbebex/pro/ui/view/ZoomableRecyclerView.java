/*
 * A RecyclerView that pans, zooms and flings all of its drawn content through one Matrix, which is
 * applied in dispatchDraw. Each touch event goes first to a ScaleDragDetector. It then goes to the
 * list's own scrolling only when no pinch is starting or running. Last, it goes to a gesture
 * detector that handles taps and long presses. The scale, drag and fling callbacks all change
 * displayMatrix, and most of them then call constrainToBounds. A double tap toggles between 1 and
 * doubleTapScale through an animated runnable.
 */
package info.zalbebex.pro.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ZoomableRecyclerView extends RecyclerView implements OnScaleDragGestureListener,
        FlingRunnable.OnFlingRunningListener, GestureDetector.OnDoubleTapListener {

    /**
     * The single transform concatenated onto the canvas for every child draw; it is also handed to
     * each AnimatedScaleRunnable.
     */
    private final Matrix displayMatrix = new Matrix();
    /**
     * Reused buffer returned by getDisplayRect, so any later call overwrites a rect a caller still
     * holds.
     */
    private final RectF displayRect = new RectF();
    private final Rect visibleRect = new Rect();

    private ScaleDragDetector scaleDragDetector;
    private GestureDetectorCompat gestureDetector;
    private FlingRunnable flingRunnable;

    private float doubleTapScale = 2f;
    private boolean vertical = true;
    private boolean doubleTapEnabled = true;
    private OnTapGestureListener tapListener;

    public ZoomableRecyclerView(Context context) {
        this(context, null);
    }

    public ZoomableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDragDetector = new ScaleDragDetector(context, this);
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onLongPress(e.getRawX(), e.getRawY());
                }
            }
        });
        gestureDetector.setOnDoubleTapListener(this);
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            flingRunnable.stop();
            flingRunnable = null;
        }
    }

    /**
     * Maps the view's locally visible area through the given matrix to find where the content
     * currently sits on screen.
     */
    private RectF getDisplayRect(Matrix matrix) {
        getLocalVisibleRect(visibleRect);
        displayRect.set(visibleRect);
        matrix.mapRect(displayRect);
        return displayRect;
    }
    
    private void animateScale(float scale, float x, float y) {
        // Targets outside 1 to 3 are dropped silently, so a doubleTapScale of 4 makes zooming in
        // by double tap do nothing.
        if (scale >= 1f && scale <= 3f) {
            post(new AnimatedScaleRunnable(scale, x, y, this, displayMatrix, this));
        }
    }

    /**
     * Each axis is handled the same way: when the content is no larger than the view it is
     * centered, otherwise a gap at either edge is closed. Example: view height 1000, mapped height
     * 800, top 50 gives deltaY = (1000 - 800) / 2 - 50 = 50. With mapped height 2000 and top 30,
     * deltaY = -30.
     */
    public void constrainToBounds() {
        RectF rect = getDisplayRect(displayMatrix);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0f;
        float deltaY = 0f;
        //  高度溢出
        final float viewHeight = ViewUtils.getContentHeight(this);
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        //  宽度溢出
        final float viewWidth = ViewUtils.getContentWidth(this);
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        //  移动矩阵
        displayMatrix.postTranslate(deltaX, deltaY);
    }
    

    @Override
    public void onDrag(float dx, float dy) {
        // In vertical mode the RecyclerView scrolls vertically itself, so the matrix only pans
        // across the other axis.
        if (vertical) {
            displayMatrix.postTranslate(dx, 0);
        } else {
            displayMatrix.postTranslate(0, dy);
        }
        constrainToBounds();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore keep the matrix from leaking into drawing done after the children.
        canvas.save();
        canvas.concat(displayMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onDragEnd() {
        // If the scale is less than min, post a runnable to animate it back to min
        final float scale = ViewUtils.getScale(displayMatrix);
        // After a pinch below 1, the content is first re-centered and then animated back to scale
        // 1 around its center.
        if (scale < 1f) {
            constrainToBounds();
            RectF rect = getDisplayRect(displayMatrix);
            post(new AnimatedScaleRunnable(1f, rect.centerX(), rect.centerY(), this, displayMatrix, this));
        }
    }

    @Override
    public void onFlingScroll(int y, int x) {
        if (vertical) {
            // The first argument is the one that translates horizontally here; unlike onDrag, no
            // bounds check runs during the fling steps.
            displayMatrix.postTranslate(y, 0);
        } else {
            displayMatrix.postTranslate(0, x);
        }

        invalidate();
    }

    @Override
    public void onScale(float scaleFactor, float pivotX, float pivotY) {
        //  缩放不能大于最大值
        final float scale = ViewUtils.getScale(displayMatrix);
        // Zooming out is always allowed, but zooming in is allowed only below 3, so one step can
        // overshoot: 2.9 × 1.1 = 3.19.
        if (scale < 3f || scaleFactor < 1f) {
            displayMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
            constrainToBounds();
            invalidate();
        }
    }

    @Override
    public void onFlingGesture(float startX, float startY, float velocityX, float velocityY) {
        constrainToBounds();
        RectF rect = getDisplayRect(displayMatrix);
        // Stored before posting so that the next ACTION_DOWN can stop it through cancelFling.
        flingRunnable = new FlingRunnable(getContext(), this, this);
        flingRunnable.fling(rect, ViewUtils.getContentWidth(this), ViewUtils.getContentHeight(this), (int) velocityX, (int) velocityY);
        post(flingRunnable);
    }

    /** 点击监听 */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (doubleTapEnabled) {
            try {
                float scale = ViewUtils.getScale(displayMatrix);
                float x = e.getX();
                float y = e.getY();
                // Below the target scale it zooms in to the target at the tap point; at or above
                // it, it resets to 1.
                animateScale(scale < doubleTapScale ? doubleTapScale : 1, x, y);
            } catch (Exception ignored) {
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Reports raw screen coordinates and consumes the tap only when a listener is set.
        if (tapListener != null) {
            tapListener.onSingleTap(e.getRawX(), e.getRawY());
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                cancelFling();
                break;
            default:
                break;
        }

        // Read before the event is fed in, so the event that starts or ends a pinch is also
        // withheld from list scrolling.
        boolean wasScaling = scaleDragDetector.isScaleInProgress();
        scaleDragDetector.onTouchEvent(ev);
        if (!wasScaling && !scaleDragDetector.isScaleInProgress()) {
            super.onTouchEvent(ev);
        }
        gestureDetector.onTouchEvent(ev);

        // Always true, so this view keeps receiving the rest of every gesture.
        return true;
    }

    /** 是否可以双击缩放 */
    public void setDoubleTap(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    /** 缩放比例 */
    public void setScaleFactor(float scaleFactor) {
        // Sets only the double-tap target; animateScale ignores values outside 1 to 3.
        this.doubleTapScale = scaleFactor;
    }

    public void setTapListener(OnTapGestureListener tapListener) {
        this.tapListener = tapListener;
    }

    /** 滚动方向 */
    public void setVertical(boolean vertical) {
        // Should match the list's scroll axis; true makes drags and flings pan the matrix
        // horizontally.
        this.vertical = vertical;
    }
}
