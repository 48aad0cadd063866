/*
 * Draws the rule editor's top-bar buttons: an optional clear button, a save button and an overflow
 * dropdown. Click handlers are small action objects. The menu's open and dismiss actions share
 * menuExpanded, the same state that is read to decide whether the dropdown shows. The menu items
 * get the view model and the clipboard.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.ClipboardManager

internal class RuleEditTopBarActions(
    private val originalUrl: String?,
    private val urlState: MutableState<String>,
    private val model: RuleEditViewModel,
    private val editState: State<RuleEditState>,
    private val menuExpanded: MutableState<Boolean>,
    private val clipboard: ClipboardManager
) {
    @Composable
    operator fun RowScope.invoke() {
        // The clear button exists only when an original URL was supplied, so a null originalUrl
        // hides it.
        if (originalUrl != null) {
            IconButton(
                onClick = remember {
                    ClearUrlAction(
                        urlState = this@RuleEditTopBarActions.urlState
                    )
                }
            ) { Icon(Icons.Default.Close, contentDescription = "清空地址") }
        }
        // SaveAction is built anew on every recomposition. The button is disabled while the edit
        // state reports isSaving, which stops repeat taps from firing during a save.
        IconButton(
            onClick = SaveAction(
                viewModel = this@RuleEditTopBarActions.model
            ),
            enabled = !getEditState(this@RuleEditTopBarActions.editState).isSaving
        ) { Icon(Icons.Default.Save, contentDescription = "保存") }
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(
                onClick = remember {
                    OpenMenuAction(
                        menuExpanded = this@RuleEditTopBarActions.menuExpanded
                    )
                }
            ) { Icon(Icons.Default.MoreVert, contentDescription = "更多") }
            DropdownMenu(
                expanded = getBooleanValue(this@RuleEditTopBarActions.menuExpanded),
                onDismissRequest = remember {
                    CloseMenuAction(
                        menuExpanded = this@RuleEditTopBarActions.menuExpanded
                    )
                }
            ) { RuleEditMenuItems(viewModel = this@RuleEditTopBarActions.model, menuFlag = this@RuleEditTopBarActions.menuExpanded, clipboard = this@RuleEditTopBarActions.clipboard) }
        }
    }
}
