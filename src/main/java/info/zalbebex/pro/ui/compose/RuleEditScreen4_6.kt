/*
 * When invoked, sends ShowHelpDialog with HelpType.NONE to the view model to close the help
 * dialog.
 */
package info.zalbebex.pro.ui.compose

private class RuleEditScreen4_6(
    private val model: RuleEditViewModel,
) : Function0<Unit> {
    override fun invoke() {
        model.handleEvent(RuleEditEvent.ShowHelpDialog(HelpType.NONE));
    }
}
