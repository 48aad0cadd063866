/*
 * When invoked, sends ShowImportDialog(false) to the view model to close the import dialog.
 */
package info.zalbebex.pro.ui.compose

private class RuleEditScreen4_2(
    private val model: RuleEditViewModel,
) : Function0<Unit> {
    override fun invoke() {
        model.handleEvent(RuleEditEvent.ShowImportDialog(false));
    }
}
