/*
 * Runs onDismiss and onDone in turn, then requests AlipayRemarkPrompt through onPrompt, in the
 * same order as DismissAndShowAlipayRemark.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.model.PayDialogState

class DismissAndShowAlipayRemarkAlt(
    private val onDismiss: () -> Unit,
    private val onDone: () -> Unit,
    private val onPrompt: (PayDialogState) -> Unit,
) : () -> Unit {

    override fun invoke() {
        onDismiss()
        onDone()
        onPrompt(PayDialogState.AlipayRemarkPrompt)
    }
}
