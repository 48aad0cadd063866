/*
 * Renders one tab's title in bold 16sp white, dimmed to half opacity unless the pager's current
 * page equals this tab's page. Reading currentPage during composition makes the label update as
 * the pager moves.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private class TabLabel(private val state: PagerState, private val page: Int, private val title: String) {
    @Composable
    operator fun invoke() { Text(
        text = title,
        color = if (state.currentPage == page) Color.White else Color.White.copy(alpha = 0.5f),
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    ) }
}
