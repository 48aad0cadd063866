/*
 * A callback reporting whether a permission request succeeded or failed.
 */
package info.zalbebex.pro.ui.view.floatUtil;

interface PermissionListener {

    void onSuccess();

    void onFail();
}
