/*
 * Turns each string it receives into an UpdateDetailJson event handled by the view model.
 */
package info.zalbebex.pro.ui.compose

internal class DetailJsonUpdate(
    private val model: RuleEditViewModel
) : (String) -> Unit {
    private fun updateDetailJson(json: String) {
        model.handleEvent(RuleEditEvent.UpdateDetailJson(json))
    }

    override fun invoke(json: String) = this@DetailJsonUpdate.updateDetailJson(json)
}
