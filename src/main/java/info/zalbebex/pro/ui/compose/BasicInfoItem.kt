/*
 * Shows the basic-info card as a lazy list item, passing it the state read via getEditState, the
 * view model and ThemeCache's current dark-mode flag.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.util.cache.ThemeCache
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class BasicInfoItem(
    private val model: RuleEditViewModel,
    private val editable: Boolean,
    private val editState: State<RuleEditState>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        BasicInfoCard(uiState = getEditState(this@BasicInfoItem.editState), viewModel = this@BasicInfoItem.model, isDark = ThemeCache.isDarkMode())
    }
}
