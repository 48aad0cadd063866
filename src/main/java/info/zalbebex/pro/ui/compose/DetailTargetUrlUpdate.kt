/*
 * Forwards each target URL string it is called with to the view model as UpdateDetailTargetUrl.
 */
package info.zalbebex.pro.ui.compose

internal class DetailTargetUrlUpdate(
    private val model: RuleEditViewModel
) : (String) -> Unit {
    private fun updateDetailTargetUrl(url: String) {
        model.handleEvent(RuleEditEvent.UpdateDetailTargetUrl(url))
    }

    override fun invoke(url: String) = this@DetailTargetUrlUpdate.updateDetailTargetUrl(url)
}
