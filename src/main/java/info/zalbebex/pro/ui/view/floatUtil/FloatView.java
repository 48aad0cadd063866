package info.zalbebex.pro.ui.view.floatUtil;

import android.view.View;

/**
 * The window that holds a floating view: size, gravity and offsets are set before init() adds it,
 * the position and size can change while it is shown, and remove() takes it away.
 */
abstract class FloatView {

    abstract void setSize(int width, int height);

    abstract void setView(View view);

    abstract void setGravity(int gravity, int xOffset, int yOffset);

    abstract void init();

    abstract void remove();

    public abstract int getX();

    public abstract int getY();

    public abstract void updateXY(int x, int y);

    abstract void updateX(int x);

    public abstract void updateSize(int width, int height);
}
