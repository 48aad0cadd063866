/*
 * Copies the gift code from the dialog state to the clipboard, shows a success toast, then calls
 * onDone.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.model.PayDialogState
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper

class CopyGiftCode(
    private val state: PayDialogState,
    private val onDone: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        // state must be a GiftCodeResult; any other state makes the cast throw ClassCastException
        // before anything is copied.
        UIHelper.copyToClipboard((state as PayDialogState.GiftCodeResult).giftCode)
        ToastComponent.showSuccess("复制成功")
        onDone()
    }
}
