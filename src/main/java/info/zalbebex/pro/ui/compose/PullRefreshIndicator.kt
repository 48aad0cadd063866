/*
 * Draws the pull-to-refresh indicator inside a Box, pinned to the top centre and tinted with the
 * theme's primary colour. It reads isLoading from the shared UI state during composition, so the
 * spinner recomposes as loading starts and stops.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import info.zalbebex.pro.ui.compose.viewmodel.ScheduleUiState
import info.zalbebex.pro.ui.theme.MyTheme

@OptIn(ExperimentalMaterial3Api::class)
private class PullRefreshIndicator(private val refreshState: PullToRefreshState, private val uiState: State<ScheduleUiState>) {
    @Composable
    operator fun BoxScope.invoke() {
        // Must be invoked with a BoxScope receiver, since Modifier.align is only available there.
        PullToRefreshDefaults.Indicator(
            state = refreshState,
            isRefreshing = uiState.value.isLoading,
            modifier = Modifier.align(Alignment.TopCenter),
            color = MyTheme.colors.primary
        )
    }
}
