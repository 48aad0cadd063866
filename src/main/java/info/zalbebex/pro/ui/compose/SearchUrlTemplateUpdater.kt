/*
 * Forwards each edited search URL template string to the view model as an update event.
 */
package info.zalbebex.pro.ui.compose

class SearchUrlTemplateUpdater(
    private val viewModel: RuleEditViewModel
) : (String) -> Unit {
    override operator fun invoke(it: String) = viewModel.handleEvent(RuleEditEvent.UpdateSearchUrlTemplate(it))
}
