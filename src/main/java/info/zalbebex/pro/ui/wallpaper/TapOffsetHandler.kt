/*
 * Shared tap callback that receives the tap position and performs no action.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.ui.geometry.Offset

internal object TapOffsetHandler : (Offset) -> Unit {
    override fun invoke(p1: Offset) { onTap(p1) }

    private fun onTap(
        offset: Offset
    ) {
    }
}
