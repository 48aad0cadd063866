/*
 * Builds the detail-page rule card inside a lazy list item. It reads the detail mode, JSON text,
 * target URL and generating flag from the rule edit state and passes them to RuleSectionCard along
 * with callbacks. Mode, JSON and URL edits go to the view model through small action objects.
 * Generation is sent as an event through onEvent, and the help click goes through a view-model
 * action.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.util.cache.ThemeCache
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * 详情页规则卡片
 */
internal class RuleDetailItem(
    private val enabled: Boolean,
    private val onEvent: (RuleEditEvent) -> Unit,
    private val state: State<RuleEditState>,
    private val model: RuleEditViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // Reading state.value during composition subscribes this item to the state, so any
            // change to the edit state recomposes the card.
            val detailRuleMode = state.value.detailEditMode
            val detailRuleJson = state.value.detailJson
            val detailTargetUrl = state.value.detailTargetUrl
            val detailGenerating = state.value.isDetailGenerating
            val onDetailRuleModeChange = DetailModeChange(model)
            val onDetailRuleJsonChange = DetailJsonUpdate(model)
            val onDetailTargetUrlChange = DetailTargetUrlUpdate(model)
            // Kept across recompositions until onEvent changes, giving the card a stable generate
            // callback; the other callbacks are rebuilt on every recomposition.
            val onDetailGenerate = remember(onEvent) { GenerateDetailRuleAction(onEvent) }
            // Dark mode comes from ThemeCache instead of the edit state. The help action, like the
            // edit callbacks, is rebuilt on each composition.
            RuleSectionCard(
                title = "详情页规则",
                mode = detailRuleMode,
                jsonContent = detailRuleJson,
                targetUrl = detailTargetUrl,
                isGenerating = detailGenerating,
                isDark = ThemeCache.isDarkMode(),
                onModeChange = onDetailRuleModeChange,
                onJsonChange = onDetailRuleJsonChange,
                onTargetUrlChange = onDetailTargetUrlChange,
                onGenerate = onDetailGenerate,
                onHelpClick = ShowDetailHelpAction(model)
            )
        }
    }
}
