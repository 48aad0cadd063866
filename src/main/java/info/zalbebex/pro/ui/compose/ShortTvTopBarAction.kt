/*
 * Top-bar action for a Row slot: an IconButton that passes true to setBottomVisible on tap, the
 * opposite of ShortTvClearAction; the RowScope argument is unused.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ShortTvTopBarAction(
    private val state: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        IconButton(
            onClick = { setBottomVisible(state, true) },
            content = {}
        )
    }
}
