/*
 * Cancel button for the import dialog. A click sends ShowImportDialog(false), the same event
 * RuleEditScreen4_2 sends, so both paths close the dialog in the same way.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

private class RuleEditScreen4_4(
    private val model: RuleEditViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                model.handleEvent(RuleEditEvent.ShowImportDialog(false))
            },
            content = ComposableSingletonsRuleEditScreen.importCancelButtonContent()
        )
    }
}
