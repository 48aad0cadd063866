package info.zalbebex.pro.ui.view.floatUtil;

/**
 * Floating window contract. show is package-private; the others are public.
 */
public abstract class IFloatWindow {

    abstract void show();

    public abstract FloatView getFloatView();

    public abstract void dismiss();
}
