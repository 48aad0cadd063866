/*
 * Calls onDismiss first, then hands activity to onActivity only when it is non-null; a null
 * activity still dismisses.
 */
package info.zalbebex.pro.ui.compose

import android.app.Activity

class DismissAndNotifyActivity(
    private val onDismiss: () -> Unit,
    private val activity: Activity?,
    private val onActivity: (Activity) -> Unit,
) : () -> Unit {

    override fun invoke() {
        onDismiss()
        activity?.let(onActivity)
    }
}
