/*
 * No-argument callback that shows the controls by passing true to setControlsVisible.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.runtime.MutableState

internal class ShowControlsAction(
    private val controlsVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { setControlsVisible(controlsVisible, true) }
}
