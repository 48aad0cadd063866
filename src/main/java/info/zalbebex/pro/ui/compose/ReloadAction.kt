/*
 * Wraps loadSchedule on the schedule view model as a no-argument callback.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.viewmodel.ScheduleViewModel

private class ReloadAction(private val model: ScheduleViewModel) : () -> Unit {
    override fun invoke() {
        model.loadSchedule()
    }
}
