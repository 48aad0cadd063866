/*
 * Copies state.wechatNumber to the clipboard, shows a success toast, then calls onDone; the onDone
 * call is what sets it apart from CopyWechatOnly.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.model.PayUiState
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper

class CopyWechatNumberAndDismiss(
    private val state: PayUiState,
    private val onDone: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        UIHelper.copyToClipboard(state.wechatNumber)
        ToastComponent.showSuccess("微信号已复制")
        onDone()
    }
}
