/*
 * Checks the second flag from flag, then passes state.wxpayAccount to onPick with a null drawable
 * id and calls onDone.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState
import info.zalbebex.pro.ui.compose.model.PayUiState
import info.zalbebex.pro.util.ToastComponent

class WxTransferAction(
    private val onPick: (String?, Int?) -> Unit,
    private val state: PayUiState,
    private val onDone: () -> Unit,
    private val flag: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // An unset flag shows an info toast and returns at once, so neither onPick nor onDone
        // runs.
        if (!readSecondFlag(flag)) {
            ToastComponent.showInfo("请先查看并勾选备注方式！")
            return
        }
        // The string goes to onPick with a null drawable id, the reverse of the toggle handlers,
        // which send a drawable and a null string.
        onPick(state.wxpayAccount, null)
        onDone()
    }
}
