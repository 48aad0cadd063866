/*
 * Turns each string it receives into an UpdateSearchJson event handled by the view model.
 */
package info.zalbebex.pro.ui.compose

internal class SearchJsonUpdate(
    private val model: RuleEditViewModel
) : (String) -> Unit {
    private fun updateSearchJson(json: String) {
        model.handleEvent(RuleEditEvent.UpdateSearchJson(json))
    }

    override fun invoke(json: String) = this@SearchJsonUpdate.updateSearchJson(json)
}
