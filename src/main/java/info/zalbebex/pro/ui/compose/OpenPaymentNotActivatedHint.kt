/*
 * A no-argument function object that, each time it is invoked, asks the view model to show the
 * payment-not-activated hint dialog.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.model.PayDialogState
import info.zalbebex.pro.ui.compose.viewmodel.PayViewModel

internal class OpenPaymentNotActivatedHint(private val model: PayViewModel) : () -> Unit {

    override operator fun invoke() {
        model.showDialog(PayDialogState.PaymentNotActivatedHint)
    }
}
