/*
 * Builds the rule editor's two dropdown entries: import opens the import dialog, and copy exports
 * the rule to the clipboard. Both actions receive the same menuFlag, so either one closes the menu
 * before doing its work.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager

@Composable
fun ColumnScope.RuleEditMenuItems(
    viewModel: RuleEditViewModel,
    menuFlag: MutableState<Boolean>,
    clipboard: ClipboardManager
) {
    DropdownMenuItem(
        text = { importMenuText() },
        onClick = ImportDialogAction(viewModel, menuFlag),
        leadingIcon = { importMenuIcon() }
    )
    DropdownMenuItem(
        text = { copyMenuText() },
        onClick = ExportToClipboardAction(viewModel, clipboard, menuFlag),
        leadingIcon = { copyMenuIcon() }
    )
}
