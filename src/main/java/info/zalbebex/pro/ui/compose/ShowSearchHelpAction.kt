/*
 * Asks the view model to show the help dialog of type SEARCH when invoked.
 */
package info.zalbebex.pro.ui.compose

internal class ShowSearchHelpAction(
    private val model: RuleEditViewModel
) : () -> Unit {
    override operator fun invoke() {
        model.handleEvent(RuleEditEvent.ShowHelpDialog(HelpType.SEARCH))
    }
}
