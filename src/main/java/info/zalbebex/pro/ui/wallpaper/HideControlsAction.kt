/*
 * No-argument callback that hides the controls by passing false to setControlsVisible.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.runtime.MutableState

internal class HideControlsAction(
    private val controlsVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { setControlsVisible(controlsVisible, false) }
}
