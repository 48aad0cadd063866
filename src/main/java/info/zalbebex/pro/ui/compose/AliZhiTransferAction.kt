/*
 * Click handler that checks the second flag read from flag, then opens an AliZhi payment for
 * state.alipayAccount and calls onDone.
 */
package info.zalbebex.pro.ui.compose

import android.app.Activity
import androidx.compose.runtime.MutableState
import info.zalbebex.pro.ui.compose.model.PayUiState
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.minipay.AliZhi

class AliZhiTransferAction(
    private val activity: Activity?,
    private val onDone: () -> Unit,
    private val flag: MutableState<Boolean>,
    private val state: PayUiState,
) : () -> Unit {

    override fun invoke() {
        // An unset flag only shows an info toast and returns, so onDone is not called.
        if (!readSecondFlag(flag)) {
            ToastComponent.showInfo("请先查看并勾选备注方式！")
            return
        }
        // A null activity skips opening the payment, but onDone still runs.
        activity?.let { AliZhi.openPayment(it, state.alipayAccount) }
        onDone()
    }
}
