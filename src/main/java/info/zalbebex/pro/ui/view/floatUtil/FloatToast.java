package info.zalbebex.pro.ui.view.floatUtil;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * Floating window for Android 7.1 and lower: a toast-type window, which needs no overlay
 * permission there.
 */
class FloatToast extends FloatView {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private View view;
    private boolean added;

    FloatToast(Context context) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.windowAnimations = 0;
    }

    @Override
    void setSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
    }

    @Override
    void setView(View view) {
        this.view = view;
    }

    @Override
    void setGravity(int gravity, int xOffset, int yOffset) {
        layoutParams.gravity = gravity;
        layoutParams.x = xOffset;
        layoutParams.y = yOffset;
    }

    @Override
    void init() {
        windowManager.addView(view, layoutParams);
        added = true;
    }

    @Override
    void remove() {
        if (added) {
            windowManager.removeViewImmediate(view);
            added = false;
        }
    }

    @Override
    public int getX() {
        return layoutParams.x;
    }

    @Override
    public int getY() {
        return layoutParams.y;
    }

    @Override
    public void updateXY(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        if (added) {
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    @Override
    void updateX(int x) {
        updateXY(x, layoutParams.y);
    }

    @Override
    public void updateSize(int width, int height) {
        setSize(width, height);
        if (added) {
            windowManager.updateViewLayout(view, layoutParams);
        }
    }
}
