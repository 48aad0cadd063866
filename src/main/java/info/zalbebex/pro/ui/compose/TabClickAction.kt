/*
 * Tab click callback; since a plain callback cannot suspend, it launches a coroutine in the given
 * scope to animate the pager to its page.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class TabClickAction(private val scope: CoroutineScope, private val state: PagerState, private val page: Int) : () -> Unit {
    override fun invoke() {
        scope.launch {
            state.animateScrollToPage(page)
        }
    }
}
