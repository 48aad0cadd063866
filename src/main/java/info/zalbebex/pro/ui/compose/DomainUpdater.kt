/*
 * Forwards each edited domain string to the view model as an UpdateDomain event.
 */
package info.zalbebex.pro.ui.compose

class DomainUpdater(
    private val viewModel: RuleEditViewModel
) : (String) -> Unit {
    override operator fun invoke(it: String) = viewModel.handleEvent(RuleEditEvent.UpdateDomain(it))
}
