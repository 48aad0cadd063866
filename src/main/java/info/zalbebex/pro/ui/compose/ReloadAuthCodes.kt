/*
 * Callback that reloads the code list by calling the view model's loadData with true.
 */
package info.zalbebex.pro.ui.compose

import unnamed.AuthCodeViewModel

private class ReloadAuthCodes(
    private val model: AuthCodeViewModel
) : () -> Unit {

    override fun invoke() {
        model.loadData(true)
    }
}
