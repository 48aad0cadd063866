/*
 * Builds one Tab per title and uses the list index as the pager page, so titles must line up with
 * pager pages. A click launches an animated scroll to that index, and selection and label
 * brightness both follow currentPage.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class TabsContent(private val titles: List<String>, private val state: PagerState, private val scope: CoroutineScope) {
    /**
     * With three titles and currentPage 1, only the middle tab is selected and fully white; the
     * other two are drawn at half opacity.
     */
    @Composable
    operator fun invoke() { titles.forEachIndexed { index, title ->
        Tab(
            selected = state.currentPage == index,
            onClick = { scope.launch { state.animateScrollToPage(index) } },
            text = { Text(
                text = title,
                color = if (state.currentPage == index) Color.White else Color.White.copy(alpha = 0.5f),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            ) }
        )
    } }
}
