/*
 * Forwards each edited site name string to the view model as an UpdateSiteName event.
 */
package info.zalbebex.pro.ui.compose

class SiteNameUpdater(
    private val viewModel: RuleEditViewModel
) : (String) -> Unit {
    override operator fun invoke(it: String) = viewModel.handleEvent(RuleEditEvent.UpdateSiteName(it))
}
