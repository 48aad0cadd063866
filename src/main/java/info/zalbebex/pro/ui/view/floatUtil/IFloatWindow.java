package info.zalbebex.pro.ui.view.floatUtil;

/**
 * Floating window contract: show() makes the window visible, dismiss() removes it.
 */
public abstract class IFloatWindow {

    public abstract void show();

    public abstract FloatView getFloatView();

    public abstract void dismiss();
}
