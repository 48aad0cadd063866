/*
 * Click handler that hides a popup by setting its shared visibility flag to false.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState

/**
 * 隐藏弹出层动作
 */
internal class HidePopupAction(
    private val flag: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        flag.value = false
    }
}
