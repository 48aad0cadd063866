package info.zalbebex.pro.ui.compose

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
            // Reading state.value during composition subscribes this item to RuleEditState, so any
            // state change recomposes the card.
            val detailRuleMode = state.value.detailMode
            val detailRuleJson = state.value.detailJson
            val detailTargetUrl = state.value.detailTargetUrl
            val detailSaveVisible = state.value.detailVisible
            val onDetailRuleModeChange = DetailModeChange(model)
            val onDetailRuleJsonChange = DetailJsonUpdate(model)
            val onDetailTargetUrlChange = DetailTargetUrlUpdate(model)
            // Kept across recompositions until onEvent changes, giving the card a stable dismiss
            // callback; the other callbacks are rebuilt on every recomposition.
            val onDetailDismiss = remember(onEvent) { DetailCloseAction(onEvent) }
            val onDetailSave = DetailSaveAction(model)
            RuleSectionCard(
                title = "详情页规则",
                isTextMode = detailRuleMode,
                ruleJson = detailRuleJson,
                targetUrl = detailTargetUrl,
                showSaveButton = detailSaveVisible,
                enabled = enabled,
                onModeChange = onDetailRuleModeChange,
                onJsonChange = onDetailRuleJsonChange,
                onTargetUrlChange = onDetailTargetUrlChange,
                onDismiss = onDetailDismiss,
                onSave = onDetailSave
            )
        }
    }
}
