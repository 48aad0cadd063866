/*
 * Wraps setError(true) on the schedule view model as a no-argument click callback.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.viewmodel.ScheduleViewModel

private class ErrorOnClick(private val model: ScheduleViewModel) : () -> Unit {
    override fun invoke() {
        model.setError(true)
    }
}
