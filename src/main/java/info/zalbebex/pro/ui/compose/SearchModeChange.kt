/*
 * Wraps each SectionEditMode it receives in a ChangeSearchMode event and hands it to the view
 * model's handleEvent.
 */
package info.zalbebex.pro.ui.compose

internal class SearchModeChange(
    private val model: RuleEditViewModel
) : (SectionEditMode) -> Unit {
    private fun changeSearchMode(mode: SectionEditMode) {
        model.handleEvent(RuleEditEvent.ChangeSearchMode(mode))
    }

    override fun invoke(mode: SectionEditMode) = this@SearchModeChange.changeSearchMode(mode)
}
