/*
 * Copies state.wechatNumber and shows an info toast, with no completion callback, so the caller's
 * dialog is left as it is.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.model.PayUiState
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper

class CopyWechatOnly(
    private val state: PayUiState,
) : () -> Unit {

    override fun invoke() {
        UIHelper.copyToClipboard(state.wechatNumber)
        ToastComponent.showInfo("微信号已复制")
    }
}
