/*
 * Fills the rule edit screen's lazy column with four fixed items, in order: the basic info card,
 * the search section card, the detail rule card and a trailing item. Because it is a function of
 * LazyListScope, it can be passed straight in as a LazyColumn content lambda. invoke only forwards
 * to addColumnItems.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State

internal class RuleEditLazyColumnContent(
    private val model: RuleEditViewModel,
    private val enabled: Boolean,
    private val state: State<RuleEditState>,
    private val onEvent: (RuleEditEvent) -> Unit
) : (LazyListScope) -> Unit {

    /**
     * The items have no keys, so the list tells them apart by position. Reordering these calls
     * changes which card sits at which index.
     */
    fun addColumnItems(lazyColumn: LazyListScope) {
        // 第一项：规则头部卡片
        lazyColumn.item {
            with(BasicInfoItem(model, enabled, state)) { invoke() }
        }
        // 第二项：动作规则卡片
        lazyColumn.item {
            with(SearchSectionItem(enabled, onEvent, state, model)) { invoke() }
        }
        // 第三项：详情页规则卡片
        lazyColumn.item {
            RuleDetailItem(enabled, onEvent, state, model)(this)
        }
        // 最后一项
        lazyColumn.item(content = ComposableSingletonsRuleEditScreen.trailingItemContent())
    }

    override fun invoke(lazyColumn: LazyListScope) {
        addColumnItems(lazyColumn)
    }
}
