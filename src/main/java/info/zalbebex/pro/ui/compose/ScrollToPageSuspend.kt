/*
 * Suspending action that animates the given pager to one fixed page; the caller supplies the
 * coroutine.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.pager.PagerState

private class ScrollToPageSuspend(private val state: PagerState, private val page: Int) {
    suspend operator fun invoke() {
        state.animateScrollToPage(page)
    }
}
