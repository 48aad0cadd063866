/*
 * Suspending callable that moves focus to the given FocusRequester when invoked; the scope
 * argument goes unused.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class FocusRequestAction(
    private val requester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        requester.requestFocus()
    }
}
