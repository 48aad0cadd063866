package info.zalbebex.pro.ui.view;

/**
 * Taps on ZoomableRecyclerView, with the raw screen coordinates of the touch.
 */
public interface OnTapGestureListener {

    void onSingleTap(float rawX, float rawY);

    void onDoubleTap(float rawX, float rawY);
}
