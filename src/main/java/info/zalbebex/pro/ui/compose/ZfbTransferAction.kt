/*
 * Checks the third flag from flag, then passes state.wxMethodTarget to onPick with a null drawable
 * id and calls onDone.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState
import info.zalbebex.pro.ui.compose.model.PayUiState
import info.zalbebex.pro.util.ToastComponent

class ZfbTransferAction(
    private val onPick: (String?, Int?) -> Unit,
    private val state: PayUiState,
    private val onDone: () -> Unit,
    private val flag: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // An unset flag shows an info toast and returns at once, so neither onPick nor onDone
        // runs.
        if (!readThirdFlag(flag)) {
            ToastComponent.showInfo("请先查看并勾选备注方式！")
            return
        }
        // onPick receives a string and a null drawable id here, while the toggle handlers send a
        // null string and a drawable.
        onPick(state.wxMethodTarget, null)
        onDone()
    }
}
