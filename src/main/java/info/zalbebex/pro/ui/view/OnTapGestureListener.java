package info.zalbebex.pro.ui.view;

/**
 * Taps and long presses on ZoomableRecyclerView, with the raw screen coordinates of the touch.
 */
public interface OnTapGestureListener {

    void onSingleTap(float rawX, float rawY);

    void onLongPress(float rawX, float rawY);
}
