/*
 * Forwards each target URL string it is called with to the view model as UpdateSearchTargetUrl.
 */
package info.zalbebex.pro.ui.compose

internal class SearchTargetUrlUpdate(
    private val model: RuleEditViewModel
) : (String) -> Unit {
    private fun updateSearchTargetUrl(url: String) {
        model.handleEvent(RuleEditEvent.UpdateSearchTargetUrl(url))
    }

    override fun invoke(url: String) = this@SearchTargetUrlUpdate.updateSearchTargetUrl(url)
}
