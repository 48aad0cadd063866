package info.zalbebex.pro.ui.view;

/**
 * Gestures reported by ScaleDragDetector and AnimatedScaleRunnable.
 */
public interface OnScaleDragGestureListener {

    void onDrag(float dx, float dy);

    void onDragEnd();

    void onScale(float scaleFactor, float focusX, float focusY);

    void onFlingGesture(float startX, float startY, float velocityX, float velocityY);
}
