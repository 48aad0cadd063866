/*
 * Forwards a chosen type string to the view model's changeType.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.viewmodel.ScheduleViewModel

private class TypeSelector(private val model: ScheduleViewModel) {
    fun selectType(type: String) { model.changeType(type) }
}
