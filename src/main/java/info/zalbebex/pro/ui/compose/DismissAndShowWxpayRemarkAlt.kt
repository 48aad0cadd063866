/*
 * Runs onDismiss and onDone in turn, then requests WxpayRemarkPrompt through onPrompt, in the same
 * order as DismissAndShowWxpayRemark.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.model.PayDialogState

class DismissAndShowWxpayRemarkAlt(
    private val onDismiss: () -> Unit,
    private val onDone: () -> Unit,
    private val onPrompt: (PayDialogState) -> Unit,
) : () -> Unit {

    override fun invoke() {
        onDismiss()
        onDone()
        onPrompt(PayDialogState.WxpayRemarkPrompt)
    }
}
