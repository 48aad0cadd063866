/*
 * A callback that FloatLifecycle invokes when its window should be shown.
 */
package info.zalbebex.pro.ui.view.floatUtil;

interface LifecycleListener {
    void onShow();
}
