/*
 * Renders the search-page rule section as a lazy list item. It reads the mode, JSON, target URL
 * and generating flag from the edit state and wires RuleSectionCard's callbacks. Edits, mode
 * changes and help requests go straight to the view model, while generation goes through the
 * onEvent callback instead.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.util.cache.ThemeCache
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class SearchSectionItem(
    private val editable: Boolean,
    private val onEvent: (RuleEditEvent) -> Unit,
    private val editState: State<RuleEditState>,
    private val model: RuleEditViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val searchModeState = getEditState(this@SearchSectionItem.editState).searchEditMode
        val searchJsonState = getEditState(this@SearchSectionItem.editState).searchJson
        val searchTargetUrlState = getEditState(this@SearchSectionItem.editState).searchTargetUrl
        // isGenerating is a field of the whole edit state rather than a search-only one.
        val searchGeneratingState = getEditState(this@SearchSectionItem.editState).isGenerating
        // Keyed on onEvent, so a new callback builds a new action. The other handler objects below
        // are created anew on each recomposition.
        val generateSearchRuleAction = remember(this@SearchSectionItem.onEvent) { GenerateSearchRuleAction(onEvent = this@SearchSectionItem.onEvent) }
        RuleSectionCard(
            title = "搜索页规则",
            mode = searchModeState,
            jsonContent = searchJsonState,
            targetUrl = searchTargetUrlState,
            helpText = "如 https://m.keke.tv/search?q=进击的巨人",
            isGenerating = searchGeneratingState,
            isDark = ThemeCache.isDarkMode(),
            onModeChange = SearchModeChange(model = this@SearchSectionItem.model),
            onJsonChange = SearchJsonUpdate(model = this@SearchSectionItem.model),
            onTargetUrlChange = SearchTargetUrlUpdate(model = this@SearchSectionItem.model),
            onGenerate = generateSearchRuleAction,
            onHelpClick = ShowSearchHelpAction(model = this@SearchSectionItem.model)
        )
    }
}
