/*
 * Clears the shared menu flag first, then sends ShowImportDialog(true) so the view model opens the
 * import dialog.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState

class ImportDialogAction(
    private val viewModel: RuleEditViewModel,
    private val flag: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setBooleanValue(flag, false)
        viewModel.handleEvent(RuleEditEvent.ShowImportDialog(true))
    }
}
