/*
 * Wraps the view model's setError(false) call as a no-argument callback.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.viewmodel.ScheduleViewModel

private class ErrorOffAction(private val model: ScheduleViewModel) : () -> Unit {
    override fun invoke() {
        model.setError(false)
    }
}
