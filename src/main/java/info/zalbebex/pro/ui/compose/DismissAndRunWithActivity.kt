/*
 * Runs onDismiss, then onActivity with the activity if there is one; with a null activity only the
 * dismissal happens.
 */
package info.zalbebex.pro.ui.compose

import android.app.Activity

class DismissAndRunWithActivity(
    private val onDismiss: () -> Unit,
    private val activity: Activity?,
    private val onActivity: (Activity) -> Unit,
) : () -> Unit {

    override fun invoke() {
        onDismiss()
        activity?.let(onActivity)
    }
}
