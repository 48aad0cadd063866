/*
 * Schedule screen state: lists of WeekUpdate per group, the selected source type and source-dialog
 * visibility.
 */
package info.zalbebex.pro.ui.compose.viewmodel

import info.zalbebex.pro.mvp.model.entity.WeekUpdate

data class ScheduleUiState(
    val isLoading: Boolean = false,
    val scheduleData: List<List<WeekUpdate>> = emptyList(),
    val currentType: String = "超清",
    val showSourceDialog: Boolean = false
)
