/*
 * Each call creates a new LazyListState positioned at the first item.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.lazy.LazyListState

internal object FilterTabGridListState : () -> LazyListState {
    override fun invoke() = LazyListState()
}
