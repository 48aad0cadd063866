/*
 * Click handler that sends the Save event to the view model.
 */
package info.zalbebex.pro.ui.compose

class SaveAction(
    private val viewModel: RuleEditViewModel
) : () -> Unit {
    override fun invoke() = viewModel.handleEvent(RuleEditEvent.Save)
}
