/*
 * Clears the shared menu flag to close the menu first. It then copies the view model's JSON export
 * of the rule to the clipboard and shows a success toast.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import info.zalbebex.pro.util.ToastComponent

class ExportToClipboardAction(
    private val viewModel: RuleEditViewModel,
    private val clipboard: ClipboardManager,
    private val flag: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setBooleanValue(flag, false)
        // When the export is null, nothing is copied and no toast is shown.
        viewModel.exportRuleToJson()?.let {
            clipboard.setText(AnnotatedString(it))
            ToastComponent.showSuccess("已复制!")
        }
    }
}
