package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import info.zalbebex.pro.ui.compose.viewmodel.ScheduleUiState

internal class WeekPageContent(private val uiState: State<ScheduleUiState>) {
    @Composable
    operator fun PagerScope.invoke(page: Int) {
        // A page past the end of scheduleData shows an empty list instead of throwing; page 3
        // of a two-item list is an example.
        val content = uiState.value.scheduleData.getOrNull(page)
        WeekUpdateList(weekUpdateList = content ?: emptyList())
    }
}
