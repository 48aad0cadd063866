/*
 * Fills its parent Box with a horizontal pager driven by the given PagerState. Each page composes
 * a WeekPageContent that looks up that page's week in scheduleData.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import info.zalbebex.pro.ui.compose.viewmodel.ScheduleUiState

private class WeekPager(private val pagerState: PagerState, private val uiState: State<ScheduleUiState>) {
    @Composable
    operator fun BoxScope.invoke() {
        // The page count comes from pagerState, not from the size of scheduleData.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            with(WeekPageContent(uiState)) { invoke(page) }
        }
    }
}
