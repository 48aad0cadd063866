/*
 * Each call creates a new LazyGridState scrolled to the top.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.lazy.grid.LazyGridState

internal object CategoryGridState : () -> LazyGridState {
    override fun invoke() = LazyGridState()
}
