/*
 * Wraps each SectionEditMode it receives in a ChangeDetailMode event and hands it to the view
 * model's handleEvent.
 */
package info.zalbebex.pro.ui.compose

internal class DetailModeChange(
    private val model: RuleEditViewModel
) : (SectionEditMode) -> Unit {
    private fun changeDetailMode(mode: SectionEditMode) {
        model.handleEvent(RuleEditEvent.ChangeDetailMode(mode))
    }

    override fun invoke(mode: SectionEditMode) = this@DetailModeChange.changeDetailMode(mode)
}
