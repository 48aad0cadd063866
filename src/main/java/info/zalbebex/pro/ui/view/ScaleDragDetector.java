/*
 * Turns raw touch events into pinch-zoom and one-finger pan callbacks on an
 * OnScaleDragGestureListener, plus a fling when a drag is released fast enough. onTouchEvent feeds
 * each event first to an Android ScaleGestureDetector, which reports back through onScale and
 * onScaleEnd. It then passes the event to handleDragTouch, which follows a single active pointer.
 * The drag state (last position, active pointer id and index, velocity tracker) lives in fields
 * shared across events and is reset on each ACTION_DOWN.
 */
package info.zalbebex.pro.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ScaleDragDetector implements ScaleGestureDetector.OnScaleGestureListener {

    private final ScaleGestureDetector scaleDetector;
    /**
     * Both thresholds come from ViewConfiguration already scaled to screen density: the slop in
     * pixels, the fling velocity in pixels per second.
     */
    private final float minFlingVelocity;
    private final float touchSlop;

    private OnScaleDragGestureListener listener;
    private boolean dragging;

    private float lastTouchX, lastTouchY;
    /**
     * -1 means no pointer is being followed; activePointerIndex is that pointer's index in the
     * current event and is recomputed at the end of every handleDragTouch.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;

    private VelocityTracker velocityTracker;

    public ScaleDragDetector(Context context, OnScaleDragGestureListener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;
        this.scaleDetector = new ScaleGestureDetector(context, this);
        // Quick scale is off, so a double-tap-and-drag does not start a pinch.
        this.scaleDetector.setQuickScaleEnabled(false);
    }

    /**
     * When the stored index is not valid for this event (findPointerIndex gives -1 for an id it
     * cannot find), the exception falls back to the first pointer's coordinate.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    private boolean handleDragTouch(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture starts from the pointer at index 0 with a fresh tracker, and
                // dragging is cleared so the slop test runs again.
                activePointerId = ev.getPointerId(0);

                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                }

                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastTouchX, dy = y - lastTouchY;

                // Until the slop is crossed lastTouch stays at the down point, so the distance
                // accumulates: with a slop of 8, a move of (6, 6) measures about 8.49, starts the
                // drag, and that first onDrag reports the full (6, 6).
                if (!dragging) {
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastTouchX = x;
                    lastTouchY = y;
                    // The tracker is fed only while dragging, so the release velocity reflects
                    // drag movement alone.
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            // A cancelled gesture ends without a fling.
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = -1;
                if (dragging) {
                    if (null != velocityTracker) {
                        lastTouchX = getActiveX(ev);
                        lastTouchY = getActiveY(ev);

                        velocityTracker.addMovement(ev);
                        // Units of 1000 give pixels per second, the same unit as minFlingVelocity.
                        // The fling fires when the faster axis reaches it, and the listener
                        // receives both velocities negated.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity();
                        final float vY = velocityTracker.getYVelocity();

                        if ((Math.max(Math.abs(vX), Math.abs(vY))) >= minFlingVelocity) {
                            listener.onFlingGesture(lastTouchX, lastTouchY, -vX, -vY);
                        }
                    }
                }
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // When the followed finger lifts, tracking moves to a remaining pointer (index
                    // 1 if index 0 lifted, else index 0). lastTouch moves with it so the next move
                    // does not report a false jump.
                    final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                }
                break;
            }
        }

        // Runs after every action; with no active pointer it looks up id 0, and a -1 result is
        // absorbed by the getActive fallbacks.
        activePointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        return true;
    }

    public boolean isScaleInProgress() {
        return scaleDetector.isInProgress();
    }

    /**
     * Every event reaches both detectors, so a two-finger gesture can produce onDrag and onScale
     * calls together. An IllegalArgumentException for a bad pointer index drops that event, which
     * is still reported as consumed.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            scaleDetector.onTouchEvent(ev);
            return handleDragTouch(ev);
        } catch (IllegalArgumentException e) {
            // ignore invalid pointer events
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // Returning false leaves the detector's previous span unchanged, so the next valid factor
        // is measured from the last reported scale.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) return false;
        listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Accepting every scale start is what lets onScale be called.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // The end of a pinch is reported as onDragEnd; a plain drag released in handleDragTouch
        // does not call it.
        listener.onDragEnd();
    }
}
