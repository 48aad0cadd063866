/*
 * A no-argument function object that, each time it is invoked, selects the pay method at index 1
 * on the view model.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.viewmodel.PayViewModel

internal class SelectPayMethodAt1(private val model: PayViewModel) : () -> Unit {

    override operator fun invoke() {
        model.selectPayMethod(1)
    }
}
