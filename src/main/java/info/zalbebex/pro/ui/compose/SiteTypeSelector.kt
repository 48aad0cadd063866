/*
 * Click handler bound to one siteType value, which it sends to the view model as UpdateSiteType.
 */
package info.zalbebex.pro.ui.compose

class SiteTypeSelector(
    private val viewModel: RuleEditViewModel,
    private val siteType: Int
) : () -> Unit {
    override fun invoke() = viewModel.handleEvent(RuleEditEvent.UpdateSiteType(siteType))
}
